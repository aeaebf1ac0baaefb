/*
 * Tests LiveListUI in the two modes its "type" extra selects. With "live" it lists channels, and
 * the first opens MediaPlayerActivity with the channel's stream in its detail. With "life" and a
 * catid it lists pages, and the first opens WebActivity on its URL and name. openFirst waits for
 * the adapter, checks the row count and the first title, taps that row and waits for the intent it
 * starts. The second test pulls down while offline and again after the backend's live items are
 * removed. Both pulls must stop refreshing, show the error toast and keep the three rows already
 * shown.
 */
package cdv.liangping.mobilestation.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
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
import cdv.liangping.mobilestation.api.AbsObject;
import cdv.liangping.mobilestation.data.VideoDetailResult;

@RunWith(RobolectricTestRunner.class)
public class LiveListJobTest {

	@Before
	public void backend() throws Exception {
		Backend.start();
		Backend.reset();
		Calls.fresh();
	}

	/** Starts the list as MainUI's menu does, waits for its rows, taps the first and takes the screen it starts. */
	private static Intent openFirst(final LiveListUI list, int rows, String firstTitle) throws Exception {
		// adpter is set only once the list has loaded, so its presence is the sign that rows
		// exist.
		Calls.until(() -> list.adpter != null);
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.live_list)).getRefreshableView();
		assertEquals(rows, list.adpter.getCount());
		// The refreshable ListView can carry header views ahead of the data, so the first data
		// row's position is the header count. With one header, for example, it is position 1.
		int first = lv.getHeaderViewsCount();
		// The row is built fresh from the adapter rather than taken from the laid-out children, so
		// it exists even before layout.
		TextView title = (TextView) lv.getAdapter().getView(first, null, lv).findViewById(R.id.news_item_title);
		assertEquals(firstTitle, title.getText().toString());
		lv.performItemClick(lv.getAdapter().getView(first, null, lv), first, first);
		final ShadowActivity shadow = shadowOf(list);
		final Intent[] started = new Intent[1];
		// The started intent may be recorded after the click returns, so the helper polls for it.
		Calls.until(() -> (started[0] = shadow.getNextStartedActivity()) != null);
		return started[0];
	}

	/** Job 8: the live channels open the player; the life list opens its pages. */
	@Test
	public void liveChannelsOpenThePlayerAndLifeItemsTheirPages() throws Exception {
		Intent live = new Intent(MyApplication.getApp(), LiveListUI.class);
		live.putExtra("type", "live");
		live.putExtra("name", "直播");
		LiveListUI lives = Robolectric.buildActivity(LiveListUI.class, live).setup().get();
		assertEquals("直播", ((TextView) lives.findViewById(R.id.action_bar_title)).getText().toString());
		Intent player = openFirst(lives, 3, "综合频道直播");
		assertEquals(MediaPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("live", player.getStringExtra("type"));
		@SuppressWarnings("unchecked")
		AbsObject<VideoDetailResult> detail = (AbsObject<VideoDetailResult>) player.getSerializableExtra("newsResult");
		assertEquals("/live/3001.m3u8", detail.data.getStream());

		Intent life = new Intent(MyApplication.getApp(), LiveListUI.class);
		life.putExtra("type", "life");
		life.putExtra("name", "生活");
		life.putExtra("catid", "95");
		LiveListUI lifes = Robolectric.buildActivity(LiveListUI.class, life).setup().get();
		Intent page = openFirst(lifes, 10, "梁平天气预报");
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://app.example:8090/weather", page.getStringExtra("key:load_url"));
		assertEquals("梁平天气预报", page.getStringExtra("key:cntent_name"));
	}

	/** A pull down that fails on the network, or that the server answers with no channels, ends. */
	@Test
	public void aFailedOrEmptyPullDownEnds() throws Exception {
		Intent live = new Intent(MyApplication.getApp(), LiveListUI.class);
		live.putExtra("type", "live");
		live.putExtra("name", "直播");
		final LiveListUI lives = Robolectric.buildActivity(LiveListUI.class, live).setup().get();
		Calls.until(() -> lives.adpter != null && lives.adpter.getCount() == 3);
		final PullToRefreshListView list = (PullToRefreshListView) lives.findViewById(R.id.live_list);

		// With the network off, the pull must still end and show the error toast.
		Calls.offline();
		Pull.down(list);
		Calls.until(() -> !list.isRefreshing());
		assertEquals("拉取错误", ShadowToast.getTextOfLatestToast());

		// The backend is started again so the second pull reaches a server that answers with no
		// live channels.
		Backend.start();
		JsonArray news = Backend.array("news");
		// Walking backwards keeps the indices not yet visited in place when an item is removed.
		// Removing index 2, for example, leaves 0 and 1 where they were.
		for (int i = news.size() - 1; i >= 0; i--) {
			if ("live".equals(news.get(i).getAsJsonObject().get("type").getAsString())) {
				news.remove(i);
			}
		}
		// Clearing the toasts means the next assertion can only pass on a toast from this second
		// pull.
		ShadowToast.reset();
		Pull.down(list);
		Calls.until(() -> !list.isRefreshing());
		assertEquals("拉取错误", ShadowToast.getTextOfLatestToast());
		// The failed pull keeps the three rows already shown rather than emptying the list.
		assertEquals(3, lives.adpter.getCount());
	}
}
