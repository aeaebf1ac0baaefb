/*
 * Article detail with id, HTML content, publish time and share address. commentCount is a string
 * too, so it must be parsed before any arithmetic.
 */
package cdv.liangping.mobilestation.data;

import java.io.Serializable;

/**
 * 图文详情 (/home/artice)
 */
public class GraphicResult implements Serializable {
	private static final long serialVersionUID = -8194113385815703192L;
	private String id;
	private String content;// html
	private String published;// 时间戳
	private String share;// 分享地址
	private String commentCount;

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getPublished() {
		return published;
	}

	public String getShare() {
		return share;
	}

	public String getCommentCount() {
		return commentCount;
	}
}
