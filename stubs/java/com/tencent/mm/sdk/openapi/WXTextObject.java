/*
 * Stand-in for the old WeChat SDK's WXTextObject (not served by any registry),
 * written from share/ShareToWx: holds the text message's text.
 */
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {

	public String text;
}
