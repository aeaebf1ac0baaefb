/*
 * Holds a single-object server reply that can be serialized, with the same success check and
 * record-count parsing as the list reply.
 */
package cdv.liangping.mobilestation.api;

import java.io.Serializable;

public class AbsObject<T> implements Serializable {

	private static final long serialVersionUID = 3931021902868719929L;
	public T data;
	public String url;
	public String msg;
	public String status;
	public String type;
	public String total = ""; // 总记录数

	public String code;
	public boolean isSuccess() {
		return status.equals("000001");
	}

	/**
	 * Returns 0 whenever total does not parse, including the empty default.
	 */
	public int getTotalRecord() {
		int record = 0;
		try {
			record = Integer.parseInt(total);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return record;
	}
}
