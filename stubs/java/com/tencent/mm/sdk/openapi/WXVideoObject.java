/*
 * Stand-in for the old WeChat SDK's WXVideoObject (not served by any registry),
 * written from share/ShareToWx: holds the video message's videoUrl.
 */
package com.tencent.mm.sdk.openapi;

public class WXVideoObject implements WXMediaMessage.IMediaObject {

	public String videoUrl;
}
