package cdv.liangping.mobilestation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.OrderRoutes;
import cdv.liangping.mobilestation.Calls;
import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.data.User;
import cdv.liangping.mobilestation.util.Preference;
import cdv.liangping.mobilestation.upload.FTPUpload;

/** Jobs 24 and 25: the profile (name, sex, head picture over FTP) and customer service. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

	@Before
	public void backend() throws Exception {
		Backend.start();
		Backend.reset();
		Calls.fresh();
		// users[0] of the seed, signed in: screens read it through MyApplication's Preference (a static
		// kept from the first test) or through one of their own, so both hold it
		String user = new Gson().toJson(new User(1, "13800000001", "", "演示用户", "", 1));
		MyApplication.getPreference().put("key:user", user);
		Preference.newInstance(RuntimeEnvironment.getApplication()).put("key:user", user);
	}

	private static JsonObject user() {
		return Backend.array("users").get(0).getAsJsonObject();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static MineUI openMine() throws Exception {
		final MineUI mine = Robolectric.buildActivity(MineUI.class).setup().get();
		Calls.until(() -> "(20)".equals(text(mine, R.id.oder_number)));
		return mine;
	}

	/** MineProfileEditUI as a row of MineUI opens it. */
	private static Intent open(MineUI mine, int row) {
		mine.findViewById(row).performClick();
		return shadowOf(mine).getNextStartedActivity();
	}

	/** "保存", and its result handed back to MineUI. */
	private static void done(MineUI mine, Intent opened, final MineProfileEditUI edit) throws Exception {
		ShadowLooper.idleMainLooper();
		edit.findViewById(R.id.done).performClick();
		Calls.until(edit::isFinishing);
		shadowOf(mine).receiveResult(opened, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	/** Job 24: the user centre's counts and profile; a new name and sex saved by the backend and shown. */
	@Test
	public void nameAndSexAreSavedAndShown() throws Exception {
		// the shop API's profile calls travel over TLS: plain http is cut off
		System.setProperty("http.proxyPort", "1");
		MineUI mine = openMine();
		assertEquals("演示用户", text(mine, R.id.profile_name));
		assertEquals("男", text(mine, R.id.profile_gender));

		Intent toName = open(mine, R.id.profile_name_frame);
		MineProfileEditUI name = Robolectric.buildActivity(MineProfileEditUI.class, toName).setup().get();
		assertEquals("演示用户", ((EditText) name.findViewById(R.id.edit)).getText().toString());
		((EditText) name.findViewById(R.id.edit)).setText("梁平小王");
		done(mine, toName, name);
		assertEquals("梁平小王", text(mine, R.id.profile_name));
		assertEquals("梁平小王", text(mine, R.id.user_name));

		Intent toSex = open(mine, R.id.profile_gender_frame);
		MineProfileEditUI sex = Robolectric.buildActivity(MineProfileEditUI.class, toSex).setup().get();
		assertEquals(View.VISIBLE, sex.findViewById(R.id.item_selected).getVisibility());
		sex.findViewById(R.id.ll_girl).performClick();
		done(mine, toSex, sex);
		assertEquals("女", text(mine, R.id.profile_gender));
		synchronized (Backend.class) {
			assertEquals("梁平小王", user().get("name").getAsString());
			assertEquals(2, user().get("sex").getAsInt());
		}
	}

	/** Job 24: a picked and cropped head picture goes up over FTP, its path is saved and the picture loaded from it. */
	@Test
	public void aHeadPictureIsUploadedOverFtpAndShown() throws Exception {
		FTPUpload.password = null;
		NavigationActivity.load();
		Calls.until(() -> FTPUpload.password != null);
		MineUI mine = openMine();
		pickAndCrop(mine);

		Calls.until(() -> {
			synchronized (Backend.class) {
				return user().get("head_picture").getAsString().startsWith("/upload/sjftp/rainbowfm/1_");
			}
		});
		String path = user().get("head_picture").getAsString();
		File stored = new File(OrderRoutes.FTP_HOME, path.substring(path.lastIndexOf('/') + 1));
		assertTrue(stored.isFile());
		byte[] png = Files.readAllBytes(stored.toPath());
		assertEquals((byte) 0x89, png[0]);
		assertEquals('P', png[1]);
		Calls.until(() -> Backend.LOG.toString().contains(path));
		// the uploaded picture (20 x 20) shows, not the placeholder; Picasso hands it over after a batch delay
		final ImageView head = (ImageView) mine.findViewById(R.id.profile_head);
		Calls.until(() -> {
			ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
			return head.getDrawable().getIntrinsicWidth() == 20;
		});
	}

	private static void pickAndCrop(MineUI mine) {
		mine.findViewById(R.id.profile_head).performClick();
		Intent pick = shadowOf(mine).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(mine).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		Intent crop = shadowOf(mine).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(mine).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	/** Job 24: a picture that the FTP server can't store says so, and no path is saved. */
	@Test
	public void aPictureTheServerCannotStoreSavesNoPath() throws Exception {
		FTPUpload.password = null;
		NavigationActivity.load();
		Calls.until(() -> FTPUpload.password != null);
		MineUI mine = openMine();
		String before = user().get("head_picture").getAsString();
		// a file where the server's folder was: nothing can be stored
		File kept = new File(OrderRoutes.FTP_HOME.getPath() + ".kept");
		assertTrue(OrderRoutes.FTP_HOME.renameTo(kept) && OrderRoutes.FTP_HOME.createNewFile());
		try {
			pickAndCrop(mine);
			Calls.until(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			assertTrue(OrderRoutes.FTP_HOME.delete() && kept.renameTo(OrderRoutes.FTP_HOME));
		}
		assertEquals(before, user().get("head_picture").getAsString());
		assertFalse(Backend.LOG.toString().contains("/quxian/user/improve"));
	}

	/** MineProfileEditUI's text (type 4), date and list (type 5) hand back what was entered; the sex stays. */
	@Test
	public void textDateAndListPicksAreHandedBack() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MineProfileEditUI.class)
				.putExtra(MineProfileEditUI.TITLE, "资料").putExtra(MineProfileEditUI.VALUE, "");
		MineProfileEditUI text = Robolectric.buildActivity(MineProfileEditUI.class,
				new Intent(open).putExtra(MineProfileEditUI.TYPE, 4)).setup().get();
		((EditText) text.findViewById(R.id.edit)).setText("梁平人");
		text.findViewById(R.id.done).performClick();
		assertEquals("梁平人", shadowOf(text).getResultIntent().getStringExtra(MineProfileEditUI.VALUE));

		MineProfileEditUI date = Robolectric.buildActivity(MineProfileEditUI.class,
				new Intent(open).putExtra(MineProfileEditUI.TYPE, 2)).setup().get();
		((DatePicker) date.findViewById(R.id.date)).updateDate(2000, 0, 15);
		date.findViewById(R.id.done).performClick();
		assertEquals("2000-1-15", shadowOf(date).getResultIntent().getStringExtra(MineProfileEditUI.VALUE));

		MineProfileEditUI list = Robolectric.buildActivity(MineProfileEditUI.class,
				new Intent(open).putExtra(MineProfileEditUI.TYPE, 5)).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.list);
		assertEquals(2, lv.getAdapter().getCount());
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		assertTrue(list.isFinishing());
		assertEquals("女", shadowOf(list).getResultIntent().getStringExtra(MineProfileEditUI.VALUE));
		assertEquals(1, user().get("sex").getAsInt());
		assertFalse(Backend.LOG.toString().contains("/quxian/user/improve"));
	}

	/** Job 25: QQ, phone and hours from the backend; the number dials, the QQ row opens a chat with that QQ. */
	@Test
	public void serviceShowsQqPhoneAndHours() throws Exception {
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
		// a Chinese SIM: the phone number is linked the way it is on the users' phones
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("cn");
		final Service_MessageUI service = Robolectric.buildActivity(Service_MessageUI.class).setup().get();
		Calls.until(() -> "800012345".equals(text(service, R.id.tv_qqnum)));
		assertEquals("客服QQ", text(service, R.id.tv_qq));
		assertEquals("客服电话", text(service, R.id.tv_tell));
		assertEquals("023-53221234", text(service, R.id.tv_tellnum));
		assertEquals("服务时间", text(service, R.id.tv_timne));
		assertEquals("每天 9:00-21:00", text(service, R.id.tv_timevalue));

		TextView phone = (TextView) service.findViewById(R.id.tv_tellnum);
		URLSpan[] links = phone.getUrls();
		assertEquals(1, links.length);
		links[0].onClick(phone);
		Intent dial = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel", dial.getData().getScheme());
		assertEquals("02353221234", dial.getData().getSchemeSpecificPart().replace("-", ""));

		service.findViewById(R.id.profile_name_frame).performClick();
		Intent chat = shadowOf(service).getNextStartedActivity();
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345&version=1", chat.getDataString());
	}
}
