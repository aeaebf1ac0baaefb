/*
 * Serializable holder for an error reply with a numeric cart_id and a message text, exposed
 * through bean-style getters and setters.
 */
package cdv.liangping.mobilestation.data;

import java.io.Serializable;

public class ErrorMsg implements Serializable {
	private static final long serialVersionUID = -4197610956139189062L;
	/*
	 * {"cart_id":"255","msg":"不好意思，申请已过期"}
	 */
	private int cart_id;
	private String msg;

	public int getCart_id() {
		return cart_id;
	}

	public void setCart_id(int cart_id) {
		this.cart_id = cart_id;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
