/*
 * Image sizing helpers. getViewSize picks a target size for a View, and caculateInSampleSize turns
 * a target size and the bounds in BitmapFactory.Options into a downsampling factor.
 */
package cdv.liangping.mobilestation.util;

import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class ImageSizeUtil {

	public static class ImageSize {
		public int width;
		public int height;
	}

	/**
	 * 取控件的大小：先取实际宽高，再取LayoutParams，最后用屏幕宽高
	 */
	public static ImageSize getViewSize(View view) {
		ImageSize imageSize = new ImageSize();
		DisplayMetrics dm = view.getContext().getResources().getDisplayMetrics();
		ViewGroup.LayoutParams lp = view.getLayoutParams();

		int width = view.getWidth();
		// Before layout, getWidth is 0. lp.width can then be MATCH_PARENT (-1) or WRAP_CONTENT
		// (-2), which stay at or below 0 and fall through to the screen width; height follows the
		// same order.
		if (width <= 0 && lp != null) {
			width = lp.width;
		}
		if (width <= 0) {
			width = dm.widthPixels;
		}

		int height = view.getHeight();
		if (height <= 0 && lp != null) {
			height = lp.height;
		}
		if (height <= 0) {
			height = dm.heightPixels;
		}

		imageSize.width = width;
		imageSize.height = height;
		return imageSize;
	}

	/**
	 * 根据需求的宽高和图片实际的宽高计算采样率
	 */
	public static int caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// options must already hold the image bounds, for example from a decode with
		// inJustDecodeBounds set.
		int width = options.outWidth;
		int height = options.outHeight;
		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0 && (width > reqWidth || height > reqHeight)) {
			// A 3000x2000 image for a 1080x720 target gives round(2.78) = 3 on both sides, so 3. A
			// 1200x800 image for 1000x1000 gives round(1.2) = 1 and round(0.8) = 1, so no
			// downsampling.
			int widthRadio = Math.round(width * 1.0f / reqWidth);
			int heightRadio = Math.round(height * 1.0f / reqHeight);
			inSampleSize = Math.max(widthRadio, heightRadio);
		}
		return Math.max(inSampleSize, 1);
	}
}
