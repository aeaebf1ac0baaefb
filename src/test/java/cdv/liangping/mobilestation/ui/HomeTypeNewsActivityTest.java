/*
 * Tests the article screen HomeTypeNewsActivity. articleIntent fetches an article's detail through
 * Api and packs it into an intent with a behaviour record, and the screen is built from that
 * intent. The tests check the title, time and web content shown, and that the praise count rises
 * once per article. A second praise is refused, sharing starts the chooser only after the click
 * returns, and the local praise table supplies the count when the backend cannot. praises() counts
 * the backend's praise rows for an article, so a praise can be checked on the server side too.
 */
package cdv.liangping.mobilestation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import cdv.liangping.mobilestation.Calls;
import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.api.AbsObject;
import cdv.liangping.mobilestation.api.Api;
import cdv.liangping.mobilestation.data.BehaviorRrcord;
import cdv.liangping.mobilestation.data.GraphicResult;
import cdv.liangping.mobilestation.data.User;
import cdv.liangping.mobilestation.util.DateUtil;

@RunWith(RobolectricTestRunner.class)
public class HomeTypeNewsActivityTest {

	@Before
	public void backend() throws Exception {
		Backend.start();
		Backend.reset();
		Calls.fresh();
		// Before each test, a User is stored as JSON under the "key:user" preference, so every
		// test starts with the same saved user.
		MyApplication.getPreference().put("key:user",
				new Gson().toJson(new User(1, "13800000001", "x", "演示用户", "", 1)));
	}

	/** The intent AbsListFragment's StartNewsActivity builds for a tapped article. */
	static Intent articleIntent(String id, String title) throws Exception {
		// Calls.Result receives the asynchronous GetGraphicDetail answer. Its get() gives the
		// fetched detail that is put into the bundle.
		Calls.Result<AbsObject<GraphicResult>> detail = new Calls.Result<>();
		Api.get().GetGraphicDetail(id, detail);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeTypeNewsActivity.class);
		intent.putExtra("LstPosition", 0);
		intent.putExtra("ThePosition", 0);
		intent.putExtra("title", title);
		intent.putExtra("IMAGEURL", "/upload/" + id + ".jpg");
		intent.putExtra("DES", title);
		BehaviorRrcord record = new BehaviorRrcord();
		record.Id = id;
		record.title = title;
		Bundle bundle = new Bundle();
		bundle.putSerializable("GraphicResult", detail.get());
		bundle.putSerializable("behaviorRrcord", record);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Counts the backend's praise rows for one article. Every row must carry a contentid, or
	 * getAsString on the missing member throws.
	 */
	private static int praises(String id) {
		int n = 0;
		for (JsonElement e : Backend.array("newsPraises")) {
			if (e.getAsJsonObject().get("contentid").getAsString().equals(id)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void anArticleShowsItsDetailAndItsPraiseCountRisesOnce() throws Exception {
		HomeTypeNewsActivity activity = Robolectric.buildActivity(HomeTypeNewsActivity.class,
				articleIntent("1001", "城区道路改造")).setup().get();
		final TextView count = (TextView) activity.findViewById(R.id.txt_praisecount);
		// The count is fetched asynchronously, and article 1001 starts with five praises on the
		// backend.
		Calls.until(() -> "点赞：(5)".equals(count.getText().toString()));
		assertEquals("城区道路改造", ((TextView) activity.findViewById(R.id.home_news_Title)).getText().toString());
		// The time label must show the article's timestamp as DateUtil formats it.
		assertEquals(DateUtil.parseTimestamp("1717200000"),
				((TextView) activity.findViewById(R.id.home_news_time)).getText().toString());
		// The shadow WebView records the last loadDataWithBaseURL call, whose data must be the
		// first backend article's content exactly.
		String html = shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
		assertEquals(Backend.array("articles").get(0).getAsJsonObject().get("content").getAsString(), html);

		activity.findViewById(R.id.home_news_praise).performClick();
		Calls.until(() -> "点赞：(6)".equals(count.getText().toString()));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		// The praise is written to the backend, giving six rows for 1001 to match the label.
		assertEquals(6, praises("1001"));

		activity.findViewById(R.id.home_news_praise).performClick();
		// The second tap only gives the refusal toast, with no new row and no change to the label.
		Calls.until(() -> "不能重复点赞".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(6, praises("1001"));
		assertEquals("点赞：(6)", count.getText().toString());
	}

	/** Share: the tap does not hold the screen while the picture downloads; the share sheet opens after it. */
	@Test
	public void shareOpensTheShareSheetWithoutHoldingTheScreen() throws Exception {
		final HomeTypeNewsActivity activity = Robolectric.buildActivity(HomeTypeNewsActivity.class,
				articleIntent("1001", "城区道路改造")).setup().get();
		activity.findViewById(R.id.home_news_share).performClick();
		// Right after the click no activity has started, so the chooser comes from work that
		// finishes later.
		assertNull(shadowOf(activity).getNextStartedActivity());
		final Intent[] chooser = new Intent[1];
		// A one-element array lets the polling lambda hand out the intent it popped.
		Calls.until(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("城区道路改造", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// Only the end of the text is fixed, so any words before the share link are allowed.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://news.example:8089/share/1001.html"));
	}

	@Test
	public void whenTheCountCannotBeFetchedTheLocalPraiseTableGivesIt() throws Exception {
		HomeTypeNewsActivity activity = Robolectric.buildActivity(HomeTypeNewsActivity.class,
				articleIntent("1002", "春耕")).setup().get();
		final TextView count = (TextView) activity.findViewById(R.id.txt_praisecount);
		// Article 1002 starts at two. Praising it takes the label to three, and the test expects
		// the local praise table to record that three.
		Calls.until(() -> "点赞：(2)".equals(count.getText().toString()));
		activity.findViewById(R.id.home_news_praise).performClick();
		Calls.until(() -> "点赞：(3)".equals(count.getText().toString()));

		// The intent is built before the backend is broken, because articleIntent itself asks the
		// backend for the detail.
		Intent again = articleIntent("1002", "春耕");
		Backend.array("newsPraises").add(new com.google.gson.JsonObject()); // a broken row: /home/getPraise answers 500
		HomeTypeNewsActivity reopened = Robolectric.buildActivity(HomeTypeNewsActivity.class, again).setup().get();
		Calls.until(() -> "拉取点赞异常".equals(ShadowToast.getTextOfLatestToast()));
		// With the count request failing, the reopened screen shows three, the value the earlier
		// praise left locally.
		assertEquals("点赞：(3)", ((TextView) reopened.findViewById(R.id.txt_praisecount)).getText().toString());
	}
}
