/*
 * Stand-in for ShareSDK's entry class (not served by any registry), written
 * from its callers (MediaPlayerActivity, HomeTypeNewsActivity), which call
 * initSDK(this) before each OnekeyShare. Sharing here goes through Android's
 * own share chooser (see OnekeyShare), which needs no set-up, so there is
 * nothing to initialise.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private ShareSDK() {
	}

	public static void initSDK(Context context) {
	}
}
