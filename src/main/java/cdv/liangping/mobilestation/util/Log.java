/*
 * Error logging under one fixed tag that prints only in debug builds.
 */
package cdv.liangping.mobilestation.util;

import cdv.liangping.mobilestation.BuildConfig;

public class Log {
	private static final String TAG = "MobileStation";

	public static void e(String msg) {
		if (BuildConfig.DEBUG) {
			// A null message is logged as the text "null" instead of being passed on.
			android.util.Log.e(TAG, msg == null ? "null" : msg);
		}
	}
}
