/*
 * Drives the comment screen opened from an article. It checks paging of comments, the refusal of
 * empty and blank posts, a successful post, and how failed or empty pulls end. Setup resets the
 * backend and stores a signed-in user. Each test opens the article, clicks its comment button,
 * builds the comment screen from the intent that click started, and waits for the first page of 15
 * comments.
 */
package cdv.liangping.mobilestation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import cdv.liangping.mobilestation.Calls;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.data.Pinglun;
import cdv.liangping.mobilestation.data.User;
import cdv.liangping.mobilestation.util.Preference;

@RunWith(RobolectricTestRunner.class)
public class PinglunActivityTest {

	@Before
	public void backend() throws Exception {
		Backend.start();
		Backend.reset();
		Calls.fresh();
		Preference.newInstance(RuntimeEnvironment.getApplication()).put("key:user",
				new Gson().toJson(new User(1, "13800000001", "x", "演示用户", "", 1)));
	}

	/**
	 * Returns the adapter beneath any header/footer wrapper, so counts and items are comments
	 * only. It is null before the screen sets one.
	 */
	private static Adapter comments(PinglunActivity activity) {
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.list)).getRefreshableView();
		Adapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	@Test
	public void commentsAreListedAndAPostedOneAppearsWhileAnEmptyOneIsRefused() throws Exception {
		// opened from the article's comment button
		HomeTypeNewsActivity article = Robolectric.buildActivity(HomeTypeNewsActivity.class,
				HomeTypeNewsActivityTest.articleIntent("1001", "城区道路改造")).setup().get();
		article.findViewById(R.id.home_news_pinglun).performClick();
		Intent next = shadowOf(article).getNextStartedActivity();
		final PinglunActivity activity = Robolectric.buildActivity(PinglunActivity.class, next).setup().get();

		// The article has 18 comments: 15 arrive on the first page and 3 on the next.
		Calls.until(() -> comments(activity) != null && comments(activity).getCount() == 15);
		TextView number = (TextView) activity.findViewById(R.id.home_news_plnumber);
		assertEquals("18评论", number.getText().toString());
		assertEquals("城区道路改造", ((TextView) activity.findViewById(R.id.home_news_Title)).getText().toString());
		// Newest first, so the first item is the 18th comment.
		assertEquals("第18条评论：支持，希望多报道这样的好事。", ((Pinglun) comments(activity).getItem(0)).getContent());
		// pull up: the next page
		activity.onPullUPToRefresh(1, 15);
		Calls.until(() -> comments(activity).getCount() == 18);
		// The last of the 18 items is the first comment.
		assertEquals("第1条评论：支持，希望多报道这样的好事。", ((Pinglun) comments(activity).getItem(17)).getContent());

		EditText box = (EditText) activity.findViewById(R.id.chat_content);
		// An empty box is refused on the client: a toast is shown and no comment request appears
		// in the log.
		activity.findViewById(R.id.chat_add).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		synchronized (Backend.LOG) {
			for (String line : Backend.LOG) {
				assertFalse(line, line.startsWith("/home/comment?"));
			}
		}

		// only spaces: the server refuses it, by the button and by the keyboard's send
		box.setText("   ");
		activity.findViewById(R.id.chat_add).performClick();
		// The waiting dialog closing marks that the server has answered.
		Calls.until(() -> !activity.dialog.isShowing());
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		// Cleared so the next assertion reads the toast from the keyboard path.
		ShadowToast.reset();
		// Runs the same check through the keyboard's send action.
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
		Calls.until(() -> !activity.dialog.isShowing());
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

		box.setText("路修好了，出行方便多了");
		activity.findViewById(R.id.chat_add).performClick();
		// The count goes from 18 to 19. The box is then cleared, and the new comment heads the
		// list with the signed-in user's name.
		Calls.until(() -> "19评论".equals(number.getText().toString()));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", box.getText().toString());
		Pinglun mine = (Pinglun) comments(activity).getItem(0);
		assertEquals("路修好了，出行方便多了", mine.getContent());
		assertEquals("演示用户", mine.getUsername());
		// The backend's last stored comment carries the article id 1001 and the posted text.
		com.google.gson.JsonObject stored = Backend.array("comments").get(Backend.array("comments").size() - 1).getAsJsonObject();
		assertEquals("1001", stored.get("contentid").getAsString());
		assertEquals("路修好了，出行方便多了", stored.get("content").getAsString());
	}

	@Test
	public void aFailedPullEndsAndLosesNoPageAndAnEmptyAnswerEndsToo() throws Exception {
		HomeTypeNewsActivity article = Robolectric.buildActivity(HomeTypeNewsActivity.class,
				HomeTypeNewsActivityTest.articleIntent("1001", "城区道路改造")).setup().get();
		article.findViewById(R.id.home_news_pinglun).performClick();
		final PinglunActivity activity = Robolectric.buildActivity(PinglunActivity.class,
				shadowOf(article).getNextStartedActivity()).setup().get();
		final PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.list);
		Calls.until(() -> comments(activity) != null && comments(activity).getCount() == 15);

		// pulled up and down with no network: each pull ends
		Calls.offline();
		Pull.up(list);
		// Each pull must stop refreshing even though its request failed.
		Calls.until(() -> !list.isRefreshing());
		Pull.down(list);
		Calls.until(() -> !list.isRefreshing());
		// back online, a pull up brings the page that failed
		Backend.start();
		Pull.up(list);
		// 15 + 3 = 18: the page that failed is the one loaded now, not skipped.
		Calls.until(() -> comments(activity).getCount() == 18);
		assertFalse(list.isRefreshing());

		// the article's comments are taken off on the server: the next pull up ends with all loaded
		Backend.state.add("comments", new JsonArray());
		Pull.up(list);
		// An empty answer ends the pull with a toast, and the 18 comments already shown stay.
		Calls.until(() -> "全部加载完毕".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(list.isRefreshing());
		assertEquals(18, comments(activity).getCount());
	}
}
