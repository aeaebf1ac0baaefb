/*
 * Stand-in for the old WeChat SDK's WXWebpageObject (not served by any registry),
 * written from share/ShareToWx: holds the web-page message's webpageUrl.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
