/*
 * Read-only pair of strings, url and param, with no setters.
 */
package cdv.liangping.mobilestation.data;

/**
 * 支付宝网页支付：url + param 为支付页地址
 */
public class PayModel {
	private String url;
	private String param;

	public String getUrl() {
		return url;
	}

	public String getParam() {
		return param;
	}
}
