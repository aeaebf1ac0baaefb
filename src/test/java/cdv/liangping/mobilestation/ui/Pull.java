/*
 * Simulates a finger drag on a pull-to-refresh list. Down scrolls to the first item and drags
 * downward; up scrolls to the last item and drags upward. Each drag is one ACTION_DOWN, 40 moves
 * and one ACTION_UP from the view's centre, with the main looper idled before and after so layout
 * and any refresh start can run.
 */
package cdv.liangping.mobilestation.ui;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Shadows;

import java.time.Duration;

/** A finger pulling a pull-to-refresh list: down from its top, or up from its end. */
final class Pull {

	static void down(PullToRefreshListView list) {
		// The first item sits just after the header views.
		list.getRefreshableView().setSelection(list.getRefreshableView().getHeaderViewsCount());
		drag(list, 1);
	}

	static void up(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		// Selects the last item before the footers. For example, 20 items with one header and one
		// footer give a count of 22 and position 20.
		lv.setSelection(lv.getCount() - 1 - lv.getFooterViewsCount());
		drag(list, -1);
	}

	private static void drag(PullToRefreshListView list, int direction) {
		frames();
		float x = list.getWidth() / 2f;
		float y = list.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		send(list, t, t, MotionEvent.ACTION_DOWN, x, y);
		// 40 moves of 20 px each, 10 ms apart, reach 800 px, which is where the finger lifts at
		// 500 ms.
		for (int i = 1; i <= 40; i++) {
			send(list, t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + direction * i * 20);
		}
		send(list, t, t + 500, MotionEvent.ACTION_UP, x, y + direction * 800);
		frames();
	}

	/** Lets the screen lay itself out (the frames of the next moment). */
	private static void frames() {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void send(PullToRefreshListView list, long down, long t, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, t, action, x, y, 0);
		list.dispatchTouchEvent(e);
		e.recycle();
	}
}
