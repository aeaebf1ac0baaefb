/*
 * Stand-in for the old WeChat SDK's SendMessageToWX (not served by any
 * registry), written from share/ShareToWx: a Req holding the message, the
 * transaction name and the scene (chat or timeline).
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static class Req {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
