/*
 * Bean holding the data needed to start a payment: order name and detail, order number, amount
 * paid and the notify callback address, all strings reached through getters and setters.
 */
package cdv.liangping.mobilestation.data;

public class PayResult {
	/*
		"order_name": "\u5151\u6362\u7801\u54c1",
        "order_detail": "\u5151\u6362\u7801\u54c1\u76f8\u5173\u4ecb\u7ecd~", 
        "order_sn": "201503261059467102",//订单编号
        "order_paid": "20",//支付价格
        "notify_url": "http://pay.example/notify_url.php"//回调地址

	 */
	private String order_name;
	private String order_detail;
	private String order_sn;//订单编号
	/**
	 * Kept as a String, so the amount must be parsed before any arithmetic.
	 */
	private String order_paid;//支付价格
	/**
	 * Address the payment side reports back to.
	 */
	private String notify_url;//回调地址
	
	public String getOrder_name() {
		return order_name;
	}
	public void setOrder_name(String order_name) {
		this.order_name = order_name;
	}
	public String getOrder_detail() {
		return order_detail;
	}
	public void setOrder_detail(String order_detail) {
		this.order_detail = order_detail;
	}
	public String getOrder_sn() {
		return order_sn;
	}
	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}
	public String getOrder_paid() {
		return order_paid;
	}
	public void setOrder_paid(String order_paid) {
		this.order_paid = order_paid;
	}
	public String getNotify_url() {
		return notify_url;
	}
	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}
}
