/*
 * Stand-in for the PayController helper that came with the Alipay SDK's demo
 * code (not served by any registry), written from its callers: they build the
 * order string with getOrderInfo(name, detail, price, orderSn, notifyUrl), sign
 * it with sign(orderInfo), URL-encode the signature and append
 * "&sign=\"..\"&" + getSignType() before handing it to PayTask.pay.
 * No merchant key ships with this checkout (the app's own comments say signing
 * belongs on the server), so orders are signed SHA1withRSA with a key pair made
 * once per process; the stand-in PayTask never pays, so nothing checks it.
 */
package com.alipay.sdk.pay;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;

public class PayController {

	private static PrivateKey signingKey;

	private PayController() {
	}

	public static String getOrderInfo(String subject, String body, String price, String orderSn, String notifyUrl) {
		return "out_trade_no=\"" + orderSn + "\""
				+ "&subject=\"" + subject + "\""
				+ "&body=\"" + body + "\""
				+ "&total_fee=\"" + price + "\""
				+ "&notify_url=\"" + notifyUrl + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"";
	}

	/** Base64 of the SHA1withRSA signature of the order string. */
	public static synchronized String sign(String content) {
		try {
			if (signingKey == null) {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(1024);
				signingKey = generator.generateKeyPair().getPrivate();
			}
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(signingKey);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
