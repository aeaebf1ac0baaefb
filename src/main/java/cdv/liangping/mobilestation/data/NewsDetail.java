/*
 * Holds one news item's title, publish time, body content and content id as strings.
 */
package cdv.liangping.mobilestation.data;

/**
 * 信息详情json实体类
 */
public class NewsDetail {

	public String title;
	public String published;
	public String content;
	public String contentid;

}
