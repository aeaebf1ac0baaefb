/*
 * Holds a status, a count and one Item with a user's profile and counts.
 */
package cdv.liangping.mobilestation.data;

public class Userdata {
	public int status;
	public int totle;
	public Item data;
	public class Item{
		public int adcount;
		public String name;
		public int ordercount;
		public int sex;
		public String head_picture;
	}
}
