/*
 * One comment with author, creation time, text and status, all strings; create_time has to be
 * parsed before it can be shown as a date.
 */
package cdv.liangping.mobilestation.data;

/**
 * 评论 (/home/commentlist)
 */
public class Pinglun {
	private String username;
	private String create_time;// 时间戳
	private String content;
	private String status;

	public String getUsername() {
		return username;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getContent() {
		return content;
	}

	public String getStatus() {
		return status;
	}
}
