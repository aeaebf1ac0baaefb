/*
 * Stand-in for ShareSDK's OnekeyShare (not served by any registry), written
 * from its callers (MediaPlayerActivity, HomeTypeNewsActivity): they set the
 * title, text, image path and url, then call show(context). show() hands the
 * title, text and url to Android's share chooser (ACTION_SEND, text/plain).
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class OnekeyShare {

	private String title;
	private String text;
	private String url;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * The local image is not handed on: a file:// Uri cannot be shared with
	 * other apps (API 24+) and the shared text carries the url instead.
	 */
	public void setImagePath(String imagePath) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void show(Context context) {
		StringBuilder body = new StringBuilder();
		if (!TextUtils.isEmpty(text)) {
			body.append(text);
		}
		if (!TextUtils.isEmpty(url)) {
			if (body.length() > 0) {
				body.append('\n');
			}
			body.append(url);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (!TextUtils.isEmpty(title)) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
