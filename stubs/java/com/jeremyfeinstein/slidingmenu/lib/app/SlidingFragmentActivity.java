/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity (not served by
 * any registry), written from its one caller: MenuLeftFragment casts its host to
 * this class and calls showContent() to close the menu and show the content.
 * No sliding menu is rebuilt here, so a host of this class always shows its
 * content: showContent() has nothing to do. (No class of the app extends it.)
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;

public class SlidingFragmentActivity extends FragmentActivity {

	/** Shows the content instead of the menu: already the case, as there is no menu to slide. */
	public void showContent() {
	}
}
