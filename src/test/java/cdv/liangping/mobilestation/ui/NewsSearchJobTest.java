/*
 * Drives the news search screen against the in-process backend. Each test types a keyword, clicks
 * search or pulls the list, and waits with Calls.until until rows or a toast appear. It then
 * checks by prefix which search requests reached Backend.LOG. The counting and log helpers are
 * shared by both tests, and the setup reruns before each one so every test starts from the same
 * seed data.
 */
package cdv.liangping.mobilestation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import cdv.liangping.mobilestation.Calls;
import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.data.News;

@RunWith(RobolectricTestRunner.class)
public class NewsSearchJobTest {

	/**
	 * Starts the backend, then restores its seed rows and the call state, so one test's searches
	 * and pages leave no trace in the next.
	 */
	@Before
	public void backend() throws Exception {
		Backend.start();
		Backend.reset();
		Calls.fresh();
	}

	/**
	 * Counts only result rows: a null adapter (no search yet) gives 0, and the pull-to-refresh
	 * header and footer views are subtracted.
	 */
	private static int rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		return a == null ? 0 : a.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/**
	 * Matches a prefix rather than a whole line, so a check can leave out the parameters that
	 * follow it.
	 */
	private static boolean logged(String prefix) {
		// The scan holds Backend.LOG's lock, the same lock the other tests here take on it.
		synchronized (Backend.LOG) {
			for (String line : Backend.LOG) {
				if (line.startsWith(prefix)) {
					return true;
				}
			}
			return false;
		}
	}

	/** Job 10: from the news home's search button; an empty keyword is refused, a keyword finds its items a page at a time. */
	@Test
	public void aKeywordFindsItsItemsAndAnEmptyOneIsRefused() throws Exception {
		// The same extras the program menu puts, so HomeActivity opens as it does in the app.
		Intent program = new Intent(MyApplication.getApp(), HomeActivity.class);
		program.putExtra("name", "栏目");
		program.putExtra("id", "1");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, program).setup().get();
		home.findViewById(R.id.home_buton_serach).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(NewUserSearchActivity.class.getName(), intent.getComponent().getClassName());
		final NewUserSearchActivity search = Robolectric.buildActivity(NewUserSearchActivity.class, intent).setup().get();

		// only spaces: refused before anything is sent
		((EditText) search.findViewById(R.id.actvSearch)).setText("   ");
		// Spaces alone count as empty: the toast shows and the log has no /home/search line at
		// all.
		search.findViewById(R.id.ibSearch).performClick();
		assertEquals("请输入要搜索的关键字", ShadowToast.getTextOfLatestToast());
		assertFalse(logged("/home/search"));

		// "梁平" is in 16 titles: 15, then the last one when pulled up
		((EditText) search.findViewById(R.id.actvSearch)).setText("梁 平");
		search.findViewById(R.id.ibSearch).performClick();
		// Waits for the first page. Sixteen titles match, so page 0 of size 15 fills 15 rows and
		// page 1 holds the last one.
		Calls.until(() -> search.getListView() != null && rows(search.getListView().getRefreshableView()) == 15);
		// The keyword was typed with a space as "梁 平", yet the request carries "梁平".
		assertTrue(logged("/home/search?client=3&search=梁平&page=0&pagesize=15"));
		final ListView lv = search.getListView().getRefreshableView();
		for (int i = 0; i < 15; i++) {
			assertTrue(((News) lv.getAdapter().getItem(lv.getHeaderViewsCount() + i)).title.contains("梁平"));
		}
		View first = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		assertEquals("梁平柚采摘节图集", ((TextView) first.findViewById(R.id.item_title)).getText().toString());
		// Pulling up asks for page 1, adding the 16th row after the first 15.
		Pull.up(search.getListView());
		Calls.until(() -> rows(lv) == 16);
		assertTrue(logged("/home/search?client=3&search=梁平&page=1&pagesize=15"));

		// a new keyword pages from its own first page
		((EditText) search.findViewById(R.id.actvSearch)).setText("梁");
		// Paging restarts for a new keyword: its pull up asks for page 1 of that keyword, not page
		// 2 of the last.
		search.findViewById(R.id.ibSearch).performClick();
		Calls.until(() -> rows(search.getListView().getRefreshableView()) == 15);
		Pull.up(search.getListView());
		Calls.until(() -> rows(search.getListView().getRefreshableView()) == 16);
		assertTrue(logged("/home/search?client=3&search=梁&page=1&pagesize=15"));

		// a result opens by its type: a programme opens the player
		((EditText) search.findViewById(R.id.actvSearch)).setText("乡村大舞台");
		search.findViewById(R.id.ibSearch).performClick();
		Calls.until(() -> rows(search.getListView().getRefreshableView()) == 1);
		ListView found = search.getListView().getRefreshableView();
		int at = found.getHeaderViewsCount();
		// Clicks at the position after the headers, as a finger would, so the screen's own click
		// handling picks the target.
		found.performItemClick(found.getAdapter().getView(at, null, found), at, at);
		final ShadowActivity shadow = shadowOf(search);
		final Intent[] started = new Intent[1];
		// The player starts asynchronously, so started activities are polled until one appears.
		Calls.until(() -> (started[0] = shadow.getNextStartedActivity()) != null);
		assertEquals(MediaPlayerActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals("vod", started[0].getStringExtra("type"));
	}

	/** A keyword found nowhere empties the list and a pull up on it ends; with no network the search says so and ends. */
	@Test
	public void aSearchThatFindsNothingOrCannotBeSentEnds() throws Exception {
		// Opened with no intent extras, straight to the screen.
		final NewUserSearchActivity search = Robolectric.buildActivity(NewUserSearchActivity.class).setup().get();
		final EditText keyword = (EditText) search.findViewById(R.id.actvSearch);
		keyword.setText("梁平");
		search.findViewById(R.id.ibSearch).performClick();
		Calls.until(() -> search.getListView() != null && rows(search.getListView().getRefreshableView()) == 15);
		final PullToRefreshListView list = search.getListView();

		keyword.setText("无此内容");
		search.findViewById(R.id.ibSearch).performClick();
		// An empty result ends in the "全部加载完毕" toast and leaves no rows.
		Calls.until(() -> "全部加载完毕".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(list.getRefreshableView()));
		Pull.up(list);
		// A pull up on an empty list still sends page 1 and must end refreshing.
		Calls.until(() -> logged("/home/search?client=3&search=无此内容&page=1"));
		Calls.until(() -> !list.isRefreshing());

		// With calls cut off, the search must show the network error, close its progress dialog
		// and let a pull down end.
		Calls.offline();
		keyword.setText("梁平");
		search.findViewById(R.id.ibSearch).performClick();
		Calls.until(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(search.dialog.isShowing());
		Pull.down(list);
		Calls.until(() -> !list.isRefreshing());
	}
}
