/*
 * Builds a Universal Image Loader option set that caches on disk but not in memory and shows the
 * default poster while loading or for an empty URI. It decodes to RGB_565 with power-of-two
 * subsampling, honours EXIF orientation and fades each image in over 100 ms.
 */
package cdv.liangping.mobilestation;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class DisplayImageOptionSetting {
	/**
	 * Each call to optionsCacheInDisc overwrites this field, so it holds the set built last and
	 * stays null until the first call.
	 */
	public static DisplayImageOptions options;

	public static DisplayImageOptions optionsCacheInDisc() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_movie_post)
				.showImageForEmptyUri(R.drawable.default_movie_post)
				.cacheInMemory(false) // 默认为false
				.cacheOnDisk(true)
				// 默认为false
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(0) // 默认为0
				.resetViewBeforeLoading(true)// 默认为false
				.displayer(new FadeInBitmapDisplayer(100)) // 淡入
				.build();
		return options;
	}
}
