/*
 * Tests the home screen MainUI against the backend. The first test waits for the menu grid, the
 * news ticker and the recommend section to load. It then checks the eight menu items, the ticker
 * text, the first slide and the first-start preference, and follows clicks to the screens they
 * start with their extras. The second test withdraws one ticker title and refreshes the home with
 * a synthesized pull-down gesture. It then checks that the ticker goes on from its remaining title
 * and that its java.util.Timer thread is replaced rather than added to, and ends when the screen
 * is destroyed. Timer threads are counted against a snapshot taken before the screen exists, so
 * timers left by other code are not counted.
 */
package cdv.liangping.mobilestation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import backend.Backend;
import cdv.liangping.mobilestation.Calls;
import cdv.liangping.mobilestation.R;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void backend() throws Exception {
		Backend.start();
		Backend.reset();
		Calls.fresh();
	}

	@Test
	public void theHomeShowsTheBackendsMenuSliderAndTickerAndAMenuButtonOpensItsScreen() throws Exception {
		final MainUI home = Robolectric.buildActivity(MainUI.class).setup().get();
		final GridView grid = (GridView) home.findViewById(R.id.main_page_gridview);
		final TextView ticker = (TextView) home.findViewById(R.id.tv_news);
		final SliderLayout slider = (SliderLayout) home.findViewById(R.id.main_slider);
		// The three parts load asynchronously, so the assertions wait until all of them are filled
		// and the recommend section is visible.
		Calls.until(() -> grid.getAdapter() != null && ticker.getText().length() > 0
				&& home.findViewById(R.id.ll_tuijian).getVisibility() == View.VISIBLE);
		assertEquals(8, grid.getAdapter().getCount());
		// the ticker shows the titles, then one title at a time
		assertTrue(ticker.getText().toString().contains("全县春耕全面展开") || ticker.getText().toString().equals("会员活动报名"));
		assertEquals("县城新貌", slider.getCurrentSlider().getDescription());
		// Opening the home stores the string "false" under the first-start key, and the empty
		// default makes a missing key fail the assertion.
		assertEquals("false", RuntimeEnvironment.getApplication()
				.getSharedPreferences("Preference_Setting", Context.MODE_PRIVATE).getString("First_Start_App_Key", ""));

		// Item 0 is expected to open HomeActivity, with the menu entry's name and id passed as
		// extras.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent program = shadowOf(home).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), program.getComponent().getClassName());
		assertEquals("栏目", program.getStringExtra("name"));
		assertEquals("1", program.getStringExtra("id"));

		// Item 5 is expected to open the store screen, which gets only an id.
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(StoreMainActivty.class.getName(), store.getComponent().getClassName());
		assertEquals("2", store.getStringExtra("id"));

		// the product slide opens its goods
		slider.moveNextPosition(false);
		// The click handler is called directly with the slide now shown. The intent it starts is
		// then used to build the product screen, whose name loads asynchronously.
		home.onSliderClick(slider.getCurrentSlider());
		final ProductDetailedUI product = Robolectric.buildActivity(ProductDetailedUI.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		final TextView name = (TextView) product.findViewById(R.id.product_name);
		Calls.until(() -> "梁平柚 5斤装".equals(name.getText().toString()));

		// The user action without a signed-in user is expected to open the login screen.
		home.findViewById(R.id.action_user).performClick();
		assertEquals(MemberLoginActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** The ticker refreshed to fewer titles goes on from its first, and its timer ends with the screen. */
	@Test
	public void theTickerRefreshedToFewerTitlesGoesOnAndItsTimerEndsWithTheScreen() throws Exception {
		// Timer threads alive before the screen is built are excluded, so started() counts only
		// threads that appear afterwards.
		final Set<Thread> others = timers();
		ActivityController<MainUI> controller = Robolectric.buildActivity(MainUI.class).setup();
		final MainUI home = controller.get();
		final TextView ticker = (TextView) home.findViewById(R.id.tv_news);
		Calls.until(() -> "会员活动报名".equals(ticker.getText().toString()));
		// This count includes every new Timer thread, which covers the slider's as well as the
		// ticker's. The last wait therefore expects exactly one fewer, not zero.
		final int ticking = started(others);

		// the second title is withdrawn; a pull down refreshes the home
		for (JsonElement e : Backend.array("home")) {
			if (e.getAsJsonObject().get("id").getAsString().equals("32")) {
				Backend.array("home").remove(e);
				break;
			}
		}
		pullDown(home.pull_refresh_scrollview);
		// The first ticker request was made at launch, so a count of two means the refresh has
		// asked again.
		Calls.until(() -> tickerCalls() == 2);
		Calls.until(() -> "今日要闻：全县春耕全面展开".equals(ticker.getText().toString()));
		// the ticker's timer was replaced, not added to
		Calls.until(() -> started(others) == ticking);
		ticker.performClick();
		assertEquals("http://media.example:8089/page/31.html",
				shadowOf(home).getNextStartedActivity().getStringExtra("key:load_url"));

		// and it ends with the screen
		controller.pause().stop().destroy();
		// After destroy, exactly the ticker's timer must be gone, while the slider's may still be
		// running.
		Calls.until(() -> started(others) == ticking - 1);
	}

	/**
	 * Counts backend log lines for the ticker's request. It iterates while holding the log's
	 * monitor, the same lock used by anything that appends to it under synchronization.
	 */
	private static int tickerCalls() {
		int n = 0;
		synchronized (Backend.LOG) {
			for (String line : Backend.LOG) {
				if (line.startsWith("/home/gethome?positionid=3")) {
					n++;
				}
			}
		}
		return n;
	}

	/** The live threads of java.util.Timer (the ticker's, and the slider's). */
	private static Set<Thread> timers() {
		// Only threads whose names start with "Timer-" and that are still alive are collected.
		Set<Thread> timers = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("Timer-") && t.isAlive()) {
				timers.add(t);
			}
		}
		return timers;
	}

	/**
	 * Works on a fresh set of live timers, so removing the snapshot leaves only the threads
	 * started since it was taken.
	 */
	private static int started(Set<Thread> others) {
		Set<Thread> timers = timers();
		timers.removeAll(others);
		return timers.size();
	}

	/** A finger pulling the view down, from below the slider (which keeps the touches it gets). */
	private static void pullDown(View v) {
		// Runs 100 ms of pending main-looper work before the gesture, so the view has settled
		// before it is touched.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		float x = v.getWidth() / 2f;
		// The finger goes down at three quarters of the height, for example at y 300 for a 400 px
		// view. Forty moves of 20 px each, 10 ms apart, then drag it 800 px to y 1100, where it
		// lifts at 500 ms.
		float y = v.getHeight() * 3 / 4f;
		long t = SystemClock.uptimeMillis();
		send(v, t, t, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 40; i++) {
			send(v, t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 20);
		}
		send(v, t, t + 500, MotionEvent.ACTION_UP, x, y + 800);
		// One second of main-looper time lets the refresh that the release triggered post its
		// work.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	private static void send(View v, long down, long t, int action, float x, float y) {
		// The event is built with meta state 0 and recycled after dispatch, returning it to
		// MotionEvent's pool.
		MotionEvent e = MotionEvent.obtain(down, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
