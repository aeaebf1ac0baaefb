/*
 * Carries one text field, content, exposed read-only.
 */
package cdv.liangping.mobilestation.data;

/**
 * 关于我们 (/home/about)
 */
public class About {
	private String content;

	public String getContent() {
		return content;
	}
}
