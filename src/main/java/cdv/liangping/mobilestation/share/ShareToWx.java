/*
 * Builds WeChat share messages for text, web pages, music, video and a bundled image, and sends
 * them through an API handle created once in the constructor. Most share methods register the app
 * id, fill a WXMediaMessage, set transaction and message on the shared req field, and then call
 * selectshare. Its list dialog sets the scene and sends when the user picks a target, so req must
 * already be filled before the dialog opens. sharePic skips the dialog and sends at once.
 */
package cdv.liangping.mobilestation.share;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.PopupWindow;

import cdv.liangping.mobilestation.R;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXVideoObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

public class ShareToWx {
	private Context mcontext;
	private String select = null;
	private String[] arrayShare = { "微信好友", "微信朋友圈" };
	/**
	 * This request is shared by every share method, and each call overwrites transaction and
	 * message before the dialog adds the scene and sends it.
	 */
	SendMessageToWX.Req req = new SendMessageToWX.Req();
	private IWXAPI api;
	public static PopupWindow popupWindow;

	public ShareToWx(Context mcontext) {

		this.mcontext = mcontext;
		api = WXAPIFactory.createWXAPI(mcontext, "YOUR_WX_APP_ID", true);
	}

	/**
	 * The real work happens in the click listener, which sets req.scene from the chosen row and
	 * sends the request that the caller has already filled.
	 */
	public String selectshare() {

		Dialog alertDialog = new AlertDialog.Builder(mcontext)
				.setItems(arrayShare, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						select = arrayShare[which];
						// Comparing references matches here because select comes from arrayShare
						// itself, and its literals are the same interned strings.
						if (select == "微信好友") {
							req.scene = SendMessageToWX.Req.WXSceneSession;
							api.sendReq(req);
						} else if (select == "微信朋友圈") {
							req.scene = SendMessageToWX.Req.WXSceneTimeline;
							api.sendReq(req);
						}
					}
				}).create();

		alertDialog.show();

		return select;
	}

	/**
	 * Encodes the bitmap in memory as JPEG at quality 100. With needRecycle the source is recycled
	 * after encoding, so callers must not touch it afterwards. If closing the stream fails, the
	 * error is only printed and the bytes are still returned.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Appends the current millisecond time to the type tag, so "text" at time 42 gives "text42",
	 * and a null type gives just "42".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/** 分享文字 */
	public void shareText(String mtext) {

		api.registerApp("YOUR_WX_APP_ID");
		// Registration has already run, but null or empty text returns before any message is built
		// or any dialog is shown.
		if (mtext == null || mtext.length() == 0) {
			return;
		}
		WXTextObject textObj = new WXTextObject();
		textObj.text = mtext;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = mtext;
		req.transaction = buildTransaction("text");
		req.message = msg;
		selectshare();
	}

	/** 分享web */
	public void shareWebUrl(String url, String title, String content) {
		// Unlike shareText and shareMusic, this method logs and stops when registration fails.
		if (!api.registerApp("YOUR_WX_APP_ID")) {
			Log.v("tishi", "微信注册失败");
			return;
		}
			WXWebpageObject webpage = new WXWebpageObject();
	        webpage.webpageUrl = url;
	        WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = content;
			// The thumbnail is decoded from app_logo and recycled after encoding, because
			// needRecycle is true.
			msg.thumbData = bmpToByteArray(BitmapFactory.decodeResource(
					mcontext.getResources(), R.drawable.app_logo), true);
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// 弹出分享目标选择
			selectshare();
	}

	/** 分享音乐 */
	public void shareMusic(String musicUrl, String title) {
		api.registerApp("YOUR_WX_APP_ID");
		WXMusicObject music = new WXMusicObject();
		music.musicUrl = musicUrl;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = music;
		msg.title = title;

		// The description is a fixed prefix followed by the title.
		msg.description = "我正在掌上重庆收听:" + title;// 音乐描述
		msg.thumbData = bmpToByteArray(BitmapFactory.decodeResource(
				mcontext.getResources(), R.drawable.app_logo), true);
		req.transaction = buildTransaction("music");
		req.message = msg;
		selectshare();
	}

	/** 分享视频 */
	public void shareVideo(String url, String title) {

		if (!api.registerApp("YOUR_WX_APP_ID")) {
			Log.v("tishi", "微信注册失败");
			return;
		}
		WXVideoObject video = new WXVideoObject();
		video.videoUrl = url;
		WXMediaMessage msg = new WXMediaMessage(video);
		msg.title = title;
		msg.thumbData = bmpToByteArray(BitmapFactory.decodeResource(
				mcontext.getResources(), R.drawable.app_logo), true);
		req.transaction = buildTransaction("video");
		req.message = msg;
		selectshare();
	}

	/** 分享图片 */
	public void sharePic() {
		Bitmap bmp = BitmapFactory.decodeResource(mcontext.getResources(),
				R.drawable.ic_launcher);
		WXImageObject imgObj = new WXImageObject(bmp);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		// The thumbnail is scaled before bmp is recycled, because createScaledBitmap reads the
		// source pixels.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
		bmp.recycle();
		msg.thumbData = bmpToByteArray(thumbBmp, true);

		req.transaction = buildTransaction("img");
		req.message = msg;
		// This is sent without the dialog and without registering, using whatever scene req last
		// held.
		api.sendReq(req);
	}
}
