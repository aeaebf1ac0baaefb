/*
 * Drives the topics screen under Robolectric against the in-process backend and checks its paging
 * by the request lines the backend logs. Both tests open the screen with a name extra and wait for
 * twenty rows. The second test cuts the network between pulls to show that a failed pull neither
 * skips nor resets the page offset.
 */
package cdv.liangping.mobilestation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import cdv.liangping.mobilestation.Calls;
import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.R;

@RunWith(RobolectricTestRunner.class)
public class TopicsJobTest {

	@Before
	public void backend() throws Exception {
		// start loads the seed only on its first call, so reset gives each test the seed state and
		// an empty LOG.
		Backend.start();
		Backend.reset();
		Calls.fresh();
	}

	private static int rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// Headers and footers are counted in the adapter, so they are subtracted; with no adapter
		// yet, there are zero rows.
		return a == null ? 0 : a.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static boolean logged(String line) {
		// The backend's server threads append to LOG while holding its lock, so reads take the
		// same lock.
		synchronized (Backend.LOG) {
			return Backend.LOG.contains(line);
		}
	}

	/** Job 9: the topics from the news API, twenty at a time until all are loaded; a pull down starts again. */
	@Test
	public void topicsPageByTwentyUntilAllAreLoaded() throws Exception {
		Intent intent = new Intent(MyApplication.getApp(), ShiXunActivity.class);
		intent.putExtra("name", "实训");
		ShiXunActivity topics = Robolectric.buildActivity(ShiXunActivity.class, intent).setup().get();
		assertEquals("实训", ((TextView) topics.findViewById(R.id.action_bar_title)).getText().toString());
		final PullToRefreshListView list = (PullToRefreshListView) topics.findViewById(R.id.shixun_list);
		final ListView lv = list.getRefreshableView();
		Calls.until(() -> rows(lv) == 20);
		View first = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		assertEquals("国家出台新政房价会暴跌吗？", text(first, R.id.x_TextViewOne));
		assertEquals("1", text(first, R.id.x_TextViewThree));
		assertTrue(logged("/cms/index.php?r=mobile/shixu&start=0&length=20"));

		Pull.up(list);
		// Twenty-five rows means the second page, requested from offset 20, held five topics.
		Calls.until(() -> rows(lv) == 25);
		assertTrue(logged("/cms/index.php?r=mobile/shixu&start=20&length=20"));
		View last = lv.getAdapter().getView(lv.getHeaderViewsCount() + 24, null, lv);
		assertEquals("非遗传承后继有人吗", text(last, R.id.x_TextViewOne));

		Pull.up(list);
		Calls.until(() -> "全部加载完毕".equals(ShadowToast.getTextOfLatestToast()));
		// The offset still steps by twenty, 20 + 20 = 40, past the 25 topics, and no row is added.
		assertTrue(logged("/cms/index.php?r=mobile/shixu&start=40&length=20"));
		assertEquals(25, rows(lv));

		// pulled down after that: the first twenty again
		final int sent = Backend.LOG.size();
		Pull.down(list);
		Calls.until(() -> rows(lv) == 20);
		// Only entries logged after index sent are searched, because the first start=0 request is
		// already in LOG.
		assertTrue(Backend.LOG.subList(sent, Backend.LOG.size()).contains("/cms/index.php?r=mobile/shixu&start=0&length=20"));
	}

	/** A pull that fails on the network ends, and the next pulls go on from the page that failed. */
	@Test
	public void aFailedPullEndsAndLosesNoPage() throws Exception {
		Intent intent = new Intent(MyApplication.getApp(), ShiXunActivity.class);
		intent.putExtra("name", "实训");
		ShiXunActivity topics = Robolectric.buildActivity(ShiXunActivity.class, intent).setup().get();
		final PullToRefreshListView list = (PullToRefreshListView) topics.findViewById(R.id.shixun_list);
		final ListView lv = list.getRefreshableView();
		Calls.until(() -> rows(lv) == 20);

		Calls.offline();
		Pull.up(list);
		// A failed pull adds no rows, so the wait is on the refresh ending instead.
		Calls.until(() -> !list.isRefreshing());
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		// The server is already running, so start only sets the proxy properties again; the state
		// and LOG are kept.
		Backend.start();
		Pull.up(list);
		// Twenty-five rows show that the retried pull asked again from offset 20, the page that
		// failed.
		Calls.until(() -> rows(lv) == 25);

		Calls.offline();
		Pull.down(list);
		Calls.until(() -> !list.isRefreshing());
		Backend.start();
		// a pull up after the failed pull down: the page after the twenty-five, which is empty
		Pull.up(list);
		Calls.until(() -> "全部加载完毕".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(logged("/cms/index.php?r=mobile/shixu&start=40&length=20"));
		assertEquals(25, rows(lv));
	}
}
