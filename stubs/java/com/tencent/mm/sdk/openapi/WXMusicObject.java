/*
 * Stand-in for the old WeChat SDK's WXMusicObject (not served by any registry),
 * written from share/ShareToWx: holds the music message's musicUrl.
 */
package com.tencent.mm.sdk.openapi;

public class WXMusicObject implements WXMediaMessage.IMediaObject {

	public String musicUrl;
}
