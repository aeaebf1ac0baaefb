/*
 * One contact entry made of tag, name and description, each a string with a getter only.
 */
package cdv.liangping.mobilestation.data;

/**
 * 联系方式，tag: "1" QQ，"2" 电话，"3" 服务时间
 */
public class Feed_Service {
	private String tag;
	private String name;
	private String desc;

	public String getTag() {
		return tag;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}
}
