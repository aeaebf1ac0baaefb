/*
 * Stand-in for the old WeChat SDK's WXMediaMessage (not served by any
 * registry), written from share/ShareToWx: a holder of the media object,
 * title, description and thumbnail bytes.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	/** What a message carries: text, web page, music, video or image. */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
