/*
 * Stand-in for the Alipay SDK's PayTask (not served by any registry), written
 * from its callers (ConfirmOrderUI, MineOrderDetailUI, MineOrderAdapterOne):
 * built with the paying Activity, pay(payInfo) runs on a worker thread and
 * returns "resultStatus={..};memo={..};result={..}", read by
 * com.alipay.sdk.pay.PayResult. This build carries no Alipay client, so no
 * order is ever paid: the answer is always status 4000 (payment failed),
 * which the callers report as "支付失败".
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static final String STATUS_FAILED = "4000";

	public PayTask(Activity activity) {
	}

	public String pay(String payInfo) {
		return "resultStatus={" + STATUS_FAILED + "};memo={支付宝支付不可用，订单未支付};result={}";
	}
}
