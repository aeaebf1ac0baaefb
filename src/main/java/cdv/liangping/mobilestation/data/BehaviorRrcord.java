/*
 * Serializable holder for an Id and a title, so instances can be serialized.
 */
package cdv.liangping.mobilestation.data;

import java.io.Serializable;

public class BehaviorRrcord implements Serializable{
	
	private static final long serialVersionUID = 4147858630277699307L;
	public String Id;
	public String title;
}
