/*
 * Stand-in for the old WeChat SDK's WXAPIFactory (not served by any registry),
 * written from share/ShareToWx. This build carries no WeChat SDK, so the api it
 * returns can reach no WeChat app: registerApp and sendReq answer false.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				return false;
			}
		};
	}
}
