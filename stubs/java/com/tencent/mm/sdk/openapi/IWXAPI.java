/*
 * Stand-in for the old WeChat SDK's IWXAPI (not served by any registry),
 * written from share/ShareToWx: registerApp(appId) and sendReq(req), both
 * answering whether WeChat took the call.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
