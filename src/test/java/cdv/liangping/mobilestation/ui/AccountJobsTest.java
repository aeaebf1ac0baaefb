/*
 * Drives the account screens under Robolectric against a local Backend: registering and logging
 * in, finding a password, the More grid, feedback and the web page. Each test builds activities,
 * types into their fields and clicks. It then checks toasts, the next started intent, the
 * activity's result, and what the backend stored in its arrays or recorded in Backend.LOG.
 * Backend.start, Backend.reset and Calls.fresh run before each test, ahead of any screen being
 * built. Calls.until waits for results that arrive after the click returns.
 */
package cdv.liangping.mobilestation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import backend.Backend;
import cdv.liangping.mobilestation.Calls;
import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.data.BehaviorRrcord;
import cdv.liangping.mobilestation.data.MenuButton;
import cdv.liangping.mobilestation.data.User;
import cdv.liangping.mobilestation.util.Preference;

import com.google.gson.Gson;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void backend() throws Exception {
		Backend.start();
		Backend.reset();
		Calls.fresh();
	}

	/**
	 * Replaces the text of the view with that id; the cast throws if the view is not an EditText.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Returns the first backend user whose phone matches, or null; callers call get on the result
	 * straight away, so a phone that was never stored fails the test there.
	 */
	private static JsonObject user(String phone) {
		for (JsonElement e : Backend.array("users")) {
			if (phone.equals(e.getAsJsonObject().get("phone").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** How many logged requests start with prefix and hold part. */
	private static int logged(String prefix, String part) {
		int n = 0;
		synchronized (Backend.LOG) {
			for (String line : Backend.LOG) {
				// An empty part is contained in every line, so logged(prefix, "") counts every
				// request logged under the prefix.
				if (line.startsWith(prefix) && line.contains(part)) {
					n++;
				}
			}
		}
		return n;
	}

	/** Job 12: register from the login's "注册", then log in; a bad phone and a wrong password are refused. */
	@Test
	public void registerThenLogIn() throws Exception {
		// phone, password and email travel over TLS: plain http is cut off
		System.setProperty("http.proxyPort", "1");
		// This login screen stays alive through the whole test: registration finishes back to it,
		// and it takes all three login attempts.
		final MemberLoginActivity login = Robolectric.buildActivity(MemberLoginActivity.class).setup().get();
		login.findViewById(R.id.action_bar_more_text).performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so it is read once and
		// used to build RegistActivity.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());

		final RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, next).setup().get();
		type(regist, R.id.et_account, "13812345678");
		type(regist, R.id.password, "secret1");
		type(regist, R.id.comfire_password, "secret2");
		type(regist, R.id.email, "new@example.com");
		regist.findViewById(R.id.bt_regist).performClick();
		// The mismatch is refused on the spot, so the toast is read right after the click without
		// waiting.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.comfire_password, "secret1");
		regist.findViewById(R.id.bt_regist).performClick();
		// The screen finishes only after the backend answers, so the stored user is read after
		// this wait.
		Calls.until(() -> regist.isFinishing());
		JsonObject stored = user("13812345678");
		assertEquals("new@example.com", stored.get("email").getAsString());

		// Seven digits fail the phone check before any request is sent, which the zero count of
		// /home/login lines confirms.
		type(login, R.id.login_edit_account, "1381234");
		type(login, R.id.login_edit_pwd, "secret1");
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals("请输入有效的电话号码!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, logged("/home/login", ""));

		type(login, R.id.login_edit_account, "13812345678");
		type(login, R.id.login_edit_pwd, "wrong");
		login.findViewById(R.id.login_btn_login).performClick();
		// A wrong password is refused by the backend, so the toast is awaited rather than read at
		// once, and the screen must stay open.
		Calls.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		type(login, R.id.login_edit_pwd, "secret1");
		login.findViewById(R.id.login_btn_login).performClick();
		Calls.until(() -> login.isFinishing());
		// A successful login finishes with RESULT_OK and returns the User as the "user" extra. It
		// also saves the user where MyApplication.getLoginUser reads it; both copies must carry
		// the uid the backend stored.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		User returned = (User) shadowOf(login).getResultIntent().getSerializableExtra("user");
		User saved = MyApplication.getLoginUser();
		assertEquals(stored.get("id").getAsInt(), saved.uid);
		assertEquals("13812345678", saved.tel);
		assertEquals(saved.uid, returned.uid);
	}

	/** Job 12: find password from the login's "忘记密码": a wrong email is refused, the right one answered. */
	@Test
	public void findPassword() throws Exception {
		MemberLoginActivity login = Robolectric.buildActivity(MemberLoginActivity.class).setup().get();
		login.findViewById(R.id.tv_forget).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		final Find_PasswordUI find = Robolectric.buildActivity(Find_PasswordUI.class, next).setup().get();

		// With a phone and email the backend does not pair, the refusal toast comes and the screen
		// stays open.
		type(find, R.id.phone_number, "13800000001");
		type(find, R.id.email, "other@example.com");
		find.findViewById(R.id.find_password).performClick();
		Calls.until(() -> "手机号与邮箱不匹配".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(find.isFinishing());

		type(find, R.id.email, "demo@example.com");
		find.findViewById(R.id.find_password).performClick();
		// The matching email finishes the screen, toasts the address and leaves exactly one row in
		// pwdmails.
		Calls.until(() -> find.isFinishing());
		assertEquals("密码已发送到邮箱 demo@example.com", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Backend.array("pwdmails").size());
	}

	/** Job 13: More's grid comes from /home/getmore and each item opens the screen of its type. */
	@Test
	public void moreGridOpensItsScreens() throws Exception {
		// MoreUI is given its title in the "name" extra; the grid is filled only after
		// /home/getmore answers, hence the wait on its adapter.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreUI.class).putExtra("name", "更多");
		MoreUI more = Robolectric.buildActivity(MoreUI.class, intent).setup().get();
		final GridView grid = (GridView) more.findViewById(R.id.more_girdview);
		Calls.until(() -> grid.getAdapter() != null);
		assertEquals(Backend.array("moremenu").size(), grid.getAdapter().getCount());
		assertTrue(((TextView) more.findViewById(R.id.versionName)).getText().toString().startsWith("版本号 ："));

		// Expected screen for each menu type. A type missing here makes get return null, and the
		// test throws a NullPointerException, so every type the backend serves needs an entry.
		Map<String, Class<?>> screens = new HashMap<>();
		screens.put("program", HomeActivity.class);
		screens.put("live", LiveListUI.class);
		screens.put("news", ShiXunActivity.class);
		screens.put("life", LiveListUI.class);
		screens.put("cqsale", StoreMainActivty.class);
		screens.put("kjhsale", StoreMainActivty.class);
		screens.put("about", WebActivity.class);
		screens.put("down", DownLoadActivity.class);
		screens.put("option", FeedbackUI.class);
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			MenuButton b = (MenuButton) adapter.getItem(i);
			// Each item is clicked with a fresh row view and its intent read at once, so every
			// started intent is matched to its own item.
			grid.performItemClick(adapter.getView(i, null, grid), i, i);
			Intent opened = shadowOf(more).getNextStartedActivity();
			assertEquals(b.type, screens.get(b.type).getName(), opened.getComponent().getClassName());
			// A screen receives the button's name either as "name" or as "key:cntent_name";
			// whichever is present must equal it.
			assertEquals(b.name, opened.hasExtra("name") ? opened.getStringExtra("name") : opened.getStringExtra("key:cntent_name"));
		}
	}

	/** Job 14: feedback is stored with the signed-in user's id; an empty one is refused without a call. */
	@Test
	public void feedbackStoredEmptyRefused() throws Exception {
		// Signs user 1 in through the screens' Preference before the activity is built, since the
		// feedback is sent with that user's id.
		Preference.newInstance(RuntimeEnvironment.getApplication()).put("key:user", new Gson().toJson(
				new User(1, "13800000001", "x", "演示用户", "", 1)));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackUI.class).putExtra("name", "意见反馈");
		final FeedbackUI feedback = Robolectric.buildActivity(FeedbackUI.class, intent).setup().get();
		assertEquals("意见反馈", ((TextView) feedback.findViewById(R.id.textView1)).getText().toString());

		// With the box empty, the refusal toast comes at once and no /home/feedBack request is
		// logged.
		feedback.findViewById(R.id.submit).performClick();
		assertEquals("亲，不要吝啬语言！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, logged("/home/feedBack", ""));

		type(feedback, R.id.edit_feedback, "直播有点卡");
		feedback.findViewById(R.id.submit).performClick();
		// The screen finishes once the backend answers; the first feedbacks row then holds the
		// text and uid 1 from the signed-in user.
		Calls.until(() -> feedback.isFinishing());
		JsonElement stored = Backend.array("feedbacks").get(0);
		assertEquals("直播有点卡", stored.getAsJsonObject().get("content").getAsString());
		assertEquals(1, stored.getAsJsonObject().get("uid").getAsInt());
	}

	/** Job 15: the web page loads its URL under its title and reports the click; the bar can be hidden. */
	@Test
	public void webPageLoadsItsUrlUnderItsTitle() throws Exception {
		BehaviorRrcord record = new BehaviorRrcord();
		record.Id = "21";
		record.title = "县城新貌";
		// The record's Id and title are what the click report sends as contentid and title.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
				.putExtra("key:load_url", "http://media.example:8089/page/21.html")
				.putExtra("key:cntent_name", "县城新貌")
				.putExtra("behaviorRrcord", record);
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		// The shadow WebView records the URL it was asked to load, which must be the
		// "key:load_url" extra unchanged.
		assertEquals("http://media.example:8089/page/21.html",
				shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
		assertEquals("县城新貌", ((TextView) web.findViewById(R.id.action_bar_title)).getText().toString());
		assertEquals(View.VISIBLE, web.findViewById(R.id.linear_web_function).getVisibility());
		// The wait ends only when exactly one click report with the record's id and title is
		// logged.
		Calls.until(() -> logged("/home/clickRecord", "contentid=21&title=县城新貌") == 1);

		// No behaviorRrcord is sent here, and "key:bootm_visible" false hides the function bar
		// while the web view is still made.
		Intent pay = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
				.putExtra("key:load_url", "http://api.example:8090/alipay/request?ids=1")
				.putExtra("key:cntent_name", "支付宝")
				.putExtra("key:bootm_visible", false);
		WebActivity payPage = Robolectric.buildActivity(WebActivity.class, pay).setup().get();
		assertNotNull(payPage.findViewById(R.id.web_view));
		assertEquals(View.GONE, payPage.findViewById(R.id.linear_web_function).getVisibility());
	}
}
