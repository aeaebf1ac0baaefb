/*
 * Covers the launch screen. The first run shows guide pages with dot indicators and sends an
 * install record. Later runs show an advert whose skip opens the home. A connectivity broadcast
 * after the advert either opens the home, offers an update or reports no network. Whether a run
 * counts as the first is chosen by a shared-preference flag written before the activity is built.
 * FTPUpload.password is cleared in setup so a test can wait for startup to fill it from the
 * backend.
 */
package cdv.liangping.mobilestation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.Backend;
import cdv.liangping.mobilestation.Calls;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.upload.FTPUpload;
import cdv.liangping.mobilestation.view.NavigationLayout;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	@Before
	public void backend() throws Exception {
		Backend.start();
		Backend.reset();
		Calls.fresh();
		FTPUpload.password = null;
	}

	/**
	 * Writes the flag the screen reads so that it takes the later-run path. commit writes it
	 * synchronously, before the activity is built.
	 */
	private static void laterRun() {
		RuntimeEnvironment.getApplication().getSharedPreferences("Preference_Setting", Context.MODE_PRIVATE).edit()
				.putString("First_Start_App_Key", "false").commit();
	}

	/**
	 * A leftward drag of 210 px over 60 ms, from x 250 to x 40, which the guide layout takes as a
	 * move to the next page.
	 */
	private static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 50, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 40, 200, 0));
	}

	@Test
	public void theFirstRunShowsTheGuidePagesAndItsStartButtonOpensTheHome() throws Exception {
		final NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		NavigationLayout pages = (NavigationLayout) activity.findViewById(R.id.ScrollLayout);
		LinearLayout dots = (LinearLayout) activity.findViewById(R.id.llayout);
		assertEquals(3, pages.getChildCount());
		// The current page's dot is the disabled one.
		assertFalse(dots.getChildAt(0).isEnabled());

		Calls.until(() -> pages.getWidth() > 0);
		swipeLeft(pages);
		// After the swipe the second dot is disabled and the first is enabled again, so page two
		// is current.
		Calls.until(() -> !dots.getChildAt(1).isEnabled());
		assertTrue(dots.getChildAt(0).isEnabled());

		// Startup fills the upload settings and logs a download-count request. Both are polled
		// because they arrive after setup.
		Calls.until(() -> FTPUpload.password != null && Backend.LOG.toString().contains("/home/downPv"));
		assertEquals("ftp-secret", FTPUpload.password);
		assertEquals("127.0.0.1", FTPUpload.link);
		assertEquals(1, Backend.array("installs").size());

		activity.findViewById(R.id.startBtn).performClick();
		assertEquals(MainUI.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Start opens the home and finishes the guide.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aLaterRunShowsTheAdvertAndSkipOpensTheHome() throws Exception {
		laterRun();
		final NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		final View skip = activity.findViewById(R.id.imgview_skip);
		// The skip listener is set once the advert has loaded, so its presence marks the load.
		Calls.until(() -> skip.hasOnClickListeners());
		assertTrue(Backend.LOG.toString().contains("/home/getadvert?positionid=1"));
		skip.performClick();
		assertEquals(MainUI.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** No start image configured: the home opens; leaving the advert early runs no network check after it. */
	@Test
	public void noAdvertOpensTheHomeAndALeftAdvertChecksNothing() throws Exception {
		laterRun();
		// The seeded adverts are kept so they can be restored for the second half of the test.
		JsonArray adverts = Backend.array("adverts");
		Backend.state.add("adverts", new JsonArray());
		NavigationActivity none = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		// With no advert, the screen moves on to the home by itself.
		Calls.until(() -> shadowOf(none).peekNextStartedActivity() != null);
		assertEquals(MainUI.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());

		Backend.state.add("adverts", adverts);
		ActivityController<NavigationActivity> left = Robolectric.buildActivity(NavigationActivity.class).setup();
		Calls.until(() -> left.get().findViewById(R.id.imgview_skip).hasOnClickListeners());
		// The screen is left before its 3-second check. The sleep runs past that point, and
		// afterwards no connectivity receiver may be registered.
		left.pause().stop();
		Thread.sleep(3500);
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).isEmpty());
	}

	/** Three seconds into the advert the network check runs the update check (the system's broadcast is sent here). */
	@Test
	public void theNetworkCheckOpensTheHomeOrOffersANewerVersionOrSaysThereIsNoNetwork() throws Exception {
		laterRun();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connected Wi-Fi network so that the check goes on to the version request.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		NavigationActivity same = advertThenNetworkCheck();
		Calls.until(() -> shadowOf(same).peekNextStartedActivity() != null);
		assertEquals(MainUI.class.getName(), shadowOf(same).getNextStartedActivity().getComponent().getClassName());

		// A version name of 9.0 in the backend makes the check offer an update dialog.
		Backend.state.getAsJsonObject("version").addProperty("versionName", "9.0");
		NavigationActivity newer = advertThenNetworkCheck();
		Calls.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(newer.getString(R.string.soft_update_title), shadowOf(offer).getTitle().toString());
		// The negative button declines the update, and the home opens.
		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(MainUI.class.getName(), shadowOf(newer).getNextStartedActivity().getComponent().getClassName());

		// "立即更新" downloads the package that the version names and starts its install
		ShadowAlertDialog.reset();
		NavigationActivity update = advertThenNetworkCheck();
		Calls.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final Intent[] install = new Intent[1];
		Calls.until(() -> (install[0] = shadowOf(update).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The started file is a zip that contains version.txt.
		assertTrue(new java.util.zip.ZipFile(install[0].getData().getPath()).getEntry("version.txt") != null);

		// With no active network, the dialog carries the no-network message. It is present right
		// after the broadcast, without waiting.
		shadowOf(cm).setActiveNetworkInfo(null);
		ShadowAlertDialog.reset();
		advertThenNetworkCheck();
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(none);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Net_not_load),
				shadowOf(none).getMessage().toString());
	}

	/**
	 * Builds a fresh screen and waits for its connectivity receiver to register. It then sends the
	 * broadcast itself and idles the looper so the broadcast is handled. Finally it unregisters
	 * every matching receiver, so the next call's wait sees only its own screen's receiver.
	 */
	private static NavigationActivity advertThenNetworkCheck() throws Exception {
		final Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		Calls.until(() -> !shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).isEmpty());
		RuntimeEnvironment.getApplication().sendBroadcast(change);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (android.content.BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change)) {
			RuntimeEnvironment.getApplication().unregisterReceiver(r);
		}
		return activity;
	}
}
