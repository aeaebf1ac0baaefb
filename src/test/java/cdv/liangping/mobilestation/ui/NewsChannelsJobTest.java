package cdv.liangping.mobilestation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import cdv.liangping.mobilestation.Calls;
import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.api.AbsObject;
import cdv.liangping.mobilestation.data.ChannelItem;
import cdv.liangping.mobilestation.data.GraphicResult;
import cdv.liangping.mobilestation.data.News;
import cdv.liangping.mobilestation.manage.ChannelManage;
import cdv.liangping.mobilestation.ui.fragment.AbsListFragment;
import cdv.liangping.mobilestation.util.ColumnListCache;
import cdv.liangping.mobilestation.view.UGallery;

@RunWith(RobolectricTestRunner.class)
public class NewsChannelsJobTest {

	@Before
	public void backend() throws Exception {
		Backend.start();
		settle();
		Backend.reset();
		Calls.fresh();
		// a first run: no channels stored or cached yet
		ColumnListCache.userChannelList = new ArrayList<ChannelItem>();
		ColumnListCache.newsListMap.clear();
		ColumnListCache.recommendMap.clear();
		ChannelManage.getManage(MyApplication.getApp().getSQLHelper()).deleteAllChannel();
	}

	/** Lets the calls a last test left on their way answer before the state they read is reset. */
	private static void settle() throws Exception {
		Calls.until(() -> {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getName().startsWith("Retrofit-") && !t.getName().equals("Retrofit-Idle")) {
					return false;
				}
			}
			return true;
		});
	}

	/** What MainUI's "program" menu item puts. */
	private static Intent intent() {
		Intent intent = new Intent(MyApplication.getApp(), HomeActivity.class);
		intent.putExtra("name", "栏目");
		intent.putExtra("id", "1");
		return intent;
	}

	private static AbsListFragment channel(HomeActivity home, String catid) {
		for (Fragment f : home.mNewsFragment.getChildFragmentManager().getFragments()) {
			if (f instanceof AbsListFragment && catid.equals(f.getArguments().getString(AbsListFragment.CATID))) {
				return (AbsListFragment) f;
			}
		}
		return null;
	}

	private static String rowTitle(ListView lv, int position) {
		View row = lv.getAdapter().getView(position, null, lv);
		return ((TextView) row.findViewById(R.id.news_item_title)).getText().toString();
	}

	/** Taps a row and takes the screen it starts. */
	private static Intent tap(HomeActivity home, ListView lv, int position) throws Exception {
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		final ShadowActivity shadow = shadowOf(home);
		final Intent[] started = new Intent[1];
		Calls.until(() -> (started[0] = shadow.getNextStartedActivity()) != null);
		return started[0];
	}

	/** A finger tapping the view; returns the screen it starts. */
	private static Intent touch(HomeActivity home, View v) throws Exception {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		home.getWindow().getDecorView().dispatchTouchEvent(down);
		home.getWindow().getDecorView().dispatchTouchEvent(up);
		final ShadowActivity shadow = shadowOf(home);
		final Intent[] started = new Intent[1];
		Calls.until(() -> (started[0] = shadow.getNextStartedActivity()) != null);
		return started[0];
	}

	private static boolean logged(String line) {
		synchronized (Backend.LOG) {
			return Backend.LOG.contains(line);
		}
	}

	/** Job 3: the program menu's channels, a channel's first and next page, and taps that open items by type. */
	@Test
	public void channelsAndPagesFromTheBackendAndTapsOpenByType() throws Exception {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent()).setup().get();
		assertEquals("栏目", ((TextView) home.findViewById(R.id.home_txtview_serach)).getText().toString());

		// the channel tabs from /home/getMenu, kept in SQLite
		final LinearLayout tabs = (LinearLayout) home.findViewById(R.id.mRadioGroup_content);
		Calls.until(() -> tabs.getChildCount() == 4);
		String[] names = { "要闻", "视频", "直播", "生活" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) tabs.getChildAt(i)).getText().toString());
		}
		assertTrue(logged("/home/getMenu?client=33&homeid=1"));
		List<Integer> stored = new ArrayList<Integer>();
		for (ChannelItem c : ChannelManage.getManage(MyApplication.getApp().getSQLHelper()).getUserChannel()) {
			stored.add(c.id);
		}
		assertEquals(java.util.Arrays.asList(11, 12, 13, 95), stored);

		// the first channel: the recommend gallery row, then the first page of 15
		Calls.until(() -> channel(home, "11") != null && channel(home, "11").getListAdapter() != null);
		final AbsListFragment news = channel(home, "11");
		assertEquals(16, news.getListAdapter().getCount());
		final ListView lv = news.getListView().getRefreshableView();
		int header = lv.getHeaderViewsCount();
		assertEquals("城区道路改造工程全面启动", rowTitle(lv, header + 1));
		assertTrue(logged("/home/getRecommend?catid=11"));
		assertTrue(logged("/home/getList?catid=11&page=0&pagesize=15"));

		// the recommend gallery: a finger on the picture set's image opens it
		UGallery gallery = (UGallery) lv.findViewById(R.id.recomemd_gallery);
		assertEquals(3, gallery.getAdapter().getCount());
		gallery.setSelection(2);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent recommended = touch(home, gallery.getSelectedView().findViewById(R.id.imgview_recommend_img));
		assertEquals(PicturesActivity.class.getName(), recommended.getComponent().getClassName());
		assertEquals(4, ((News) recommended.getSerializableExtra(PicturesActivity.CURRENT_NEWS)).pictures.size());

		// the gallery's row, clicked as a row of the list, opens the first recommended item
		Intent first = tap(home, lv, header);
		assertEquals(HomeTypeNewsActivity.class.getName(), first.getComponent().getClassName());
		assertEquals("城区道路改造工程全面启动", first.getStringExtra("title"));

		// an article opens the article screen with its detail
		Intent article = tap(home, lv, header + 1);
		assertEquals(HomeTypeNewsActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("城区道路改造工程全面启动", article.getStringExtra("title"));
		@SuppressWarnings("unchecked")
		AbsObject<GraphicResult> detail = (AbsObject<GraphicResult>) article.getSerializableExtra("GraphicResult");
		assertTrue(detail.isSuccess());

		// a picture set opens the pictures screen with its pictures, which records the click
		Intent pictures = tap(home, lv, header + 13);
		assertEquals(PicturesActivity.class.getName(), pictures.getComponent().getClassName());
		News set = (News) pictures.getSerializableExtra(PicturesActivity.CURRENT_NEWS);
		assertEquals("4001", set.id);
		assertEquals(4, set.pictures.size());
		Robolectric.buildActivity(PicturesActivity.class, pictures).setup();
		Calls.until(() -> {
			for (JsonElement e : Backend.array("clickRecords")) {
				if ("4001".equals(e.getAsJsonObject().get("contentid").getAsString())) {
					return true;
				}
			}
			return false;
		});

		// the video channel: a programme opens the player
		home.mNewsFragment.mViewPager.setCurrentItem(1);
		Calls.until(() -> channel(home, "12") != null && channel(home, "12").getListAdapter() != null);
		ListView vods = channel(home, "12").getListView().getRefreshableView();
		assertEquals(6, channel(home, "12").getListAdapter().getCount());
		Intent vod = tap(home, vods, vods.getHeaderViewsCount());
		assertEquals(MediaPlayerActivity.class.getName(), vod.getComponent().getClassName());
		assertEquals("vod", vod.getStringExtra("type"));

		// the link channel: an item opens its page
		tabs.getChildAt(3).performClick();
		Calls.until(() -> channel(home, "95") != null && channel(home, "95").getListAdapter() != null);
		final AbsListFragment life = channel(home, "95");
		ListView links = life.getListView().getRefreshableView();
		Intent web = tap(home, links, links.getHeaderViewsCount());
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://app.example:8090/weather", web.getStringExtra("key:load_url"));

		// pulled up: the next page is added, and its items open too
		assertEquals(15, life.getListAdapter().getCount());
		Pull.up(life.getListView());
		Calls.until(() -> life.getListAdapter().getCount() == 17);
		assertTrue(logged("/home/getList?catid=95&page=1&pagesize=15"));
		assertEquals("公交线路查询", ((News) life.getListAdapter().getItem(15)).title);
		web = tap(home, links, links.getHeaderViewsCount() + 15);
		assertEquals("http://app.example:8090/bus", web.getStringExtra("key:load_url"));
	}

	/** Leaving before /home/getMenu answers: the answer is still kept, and the tabs are there on return. */
	@Test
	public void channelsThatArriveWhileAwayShowOnReturn() throws Exception {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent());
		controller.create().start().postCreate(null).resume().pause().stop();
		Calls.until(() -> ColumnListCache.userChannelList.size() == 4);
		controller.restart().start().resume();
		LinearLayout tabs = (LinearLayout) controller.get().findViewById(R.id.mRadioGroup_content);
		assertEquals(4, tabs.getChildCount());
		assertEquals("要闻", ((TextView) tabs.getChildAt(0)).getText().toString());
	}

	/** A channel without recommendations shows its news (a picture set of two pictures too); opened again, the gallery they now have, and its news once. */
	@Test
	public void aChannelWithoutRecommendationsShowsItsNewsAndLaterItsGallery() throws Exception {
		JsonArray recommend = Backend.array("recommend");
		JsonArray kept = recommend.deepCopy();
		while (recommend.size() > 0) {
			recommend.remove(0);
		}
		for (JsonElement e : Backend.array("news")) {
			if (e.getAsJsonObject().get("id").getAsString().equals("4001")) {
				JsonArray pictures = e.getAsJsonObject().getAsJsonArray("pictures");
				pictures.remove(3);
				pictures.remove(2);
			}
		}
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent()).setup().get();
		Calls.until(() -> channel(home, "11") != null && channel(home, "11").getListAdapter() != null);
		assertEquals(16, channel(home, "11").getListAdapter().getCount());
		ListView lv = channel(home, "11").getListView().getRefreshableView();
		View set = lv.getAdapter().getView(lv.getHeaderViewsCount() + 13, null, lv);
		assertEquals("双桂湖春色图集", ((TextView) set.findViewById(R.id.item_title)).getText().toString());

		// the recommendations are back; the program screen is opened again, with the channel's news kept
		recommend.addAll(kept);
		final HomeActivity again = Robolectric.buildActivity(HomeActivity.class, intent()).setup().get();
		Calls.until(() -> channel(again, "11") != null && channel(again, "11").getListAdapter() != null
				&& gallery(channel(again, "11")).getAdapter() != null);
		assertEquals(3, gallery(channel(again, "11")).getAdapter().getCount());
		assertEquals(16, channel(again, "11").getListAdapter().getCount());
		assertEquals(15, ColumnListCache.newsListMap.get("11").size());
	}

	private static UGallery gallery(AbsListFragment channel) {
		ListView lv = channel.getListView().getRefreshableView();
		return (UGallery) lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.recomemd_gallery);
	}

	/** The first load fails: a pull down shows the channel; a pull up that fails ends. */
	@Test
	public void aPullDownAfterAFailedLoadShowsTheChannelAndAFailedPullUpEnds() throws Exception {
		JsonObject broken = new JsonObject();
		Backend.array("news").add(broken); // a broken row: /home/getList answers 500
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent()).setup().get();
		// the two channels first shown (要闻, 视频) each say their load failed
		Calls.until(() -> channel(home, "11") != null && ShadowToast.shownToastCount() == 2);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("500"));
		final AbsListFragment news = channel(home, "11");
		assertEquals(null, news.getListAdapter());

		Backend.array("news").remove(broken);
		Pull.down(news.getListView());
		Calls.until(() -> news.getListAdapter() != null && !news.getListView().isRefreshing());
		assertEquals(16, news.getListAdapter().getCount());
		assertEquals(15, ColumnListCache.newsListMap.get("11").size());

		Backend.array("news").add(broken);
		Pull.up(news.getListView());
		Calls.until(() -> logged("/home/getList?catid=11&page=1&pagesize=15"));
		Calls.until(() -> !news.getListView().isRefreshing());
		assertEquals(16, news.getListAdapter().getCount());
	}
}
