/*
 * Stand-in for xUtils 2's BitmapUtils (xUtils is not served by any registry),
 * written from the app's callers: MyApplication/BitmapHelp build one with a
 * Context, set the failure image and the bitmap config, and the screens call
 * display(ImageView, url). Loading, caching and decoding are handed on to
 * Picasso 2.5.2.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class BitmapUtils {

	private Context context;
	private int loadFailedImage;
	private Bitmap.Config bitmapConfig;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext();
	}

	/** Drawable shown when an image cannot be loaded (0: none). */
	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	/** Pixel format the downloaded images are decoded to. */
	public void configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
	}

	/** Loads the image at uri into the view, replacing an earlier request made for the same view. */
	public void display(ImageView container, String uri) {
		RequestCreator request = Picasso.with(context).load(uri);
		if (loadFailedImage != 0) {
			request.error(loadFailedImage);
		}
		if (bitmapConfig != null) {
			request.config(bitmapConfig);
		}
		request.into(container);
	}
}
