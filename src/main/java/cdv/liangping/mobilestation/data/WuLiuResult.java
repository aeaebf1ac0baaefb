/*
 * Freight per merchant: the merchant id and the amount to pay, both strings.
 */
package cdv.liangping.mobilestation.data;

/**
 * 各商家的物流费用
 */
public class WuLiuResult {
	private String business_id;
	private String total_pay;

	public String getBusiness_id() {
		return business_id;
	}

	public String getTotal_pay() {
		return total_pay;
	}
}
