/*
 * Application subclass that publishes itself through a static field when created, registers the
 * crash handler and configures the shared xUtils BitmapUtils that the adapters use to load images.
 * Static helpers keep the signed-in user as JSON in preferences under SIGN_USER. isSign checks
 * that this string is non-empty, clearUser writes an empty string and getLoginUser parses it back
 * into a User. The database helper is created on first request and closed on termination.
 */
package cdv.liangping.mobilestation;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cdv.liangping.mobilestation.data.User;
import cdv.liangping.mobilestation.db.SQLHelper;
import cdv.liangping.mobilestation.util.BitmapHelp;
import cdv.liangping.mobilestation.util.Preference;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;

public class MyApplication extends Application {

	public static BitmapUtils mbitmapUtils;
	private static MyApplication myApplication;
	private static Preference mPreference;

	private SQLHelper sqlHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before any static helper is used, since getApp, getPreference, getVersionName
		// and the database helper all read this field.
		myApplication = this;

		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());

		// BitmapUtil
		initBitMapUtil();
	}

	public static MyApplication getApp() {
		return myApplication;
	}

	/**
	 * Lazily creates one helper per process and returns the same instance afterwards.
	 */
	public SQLHelper getSQLHelper() {
		if (sqlHelper == null) {
			sqlHelper = new SQLHelper(myApplication);
		}

		return sqlHelper;
	}

	private void initBitMapUtil() {
		mbitmapUtils = BitmapHelp.getBitmapUtils(myApplication);
		mbitmapUtils.configDefaultLoadFailedImage(R.drawable.default_movie_post);
		mbitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}

	@Override
	public void onTerminate() {
		// 程序终止的时候执行
		if (sqlHelper != null) {
			sqlHelper.close();
		}

		super.onTerminate();
	}

	public static final String getVersionName() {
		// Stays empty when the package lookup throws NameNotFoundException.
		String versionName = "";
		try {
			versionName = myApplication.getPackageManager().getPackageInfo(myApplication.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static User getLoginUser(){
		User user = null;
		// Any failure to read or parse the stored string is printed and leaves user null; an empty
		// stored string also gives null from Gson.
		try {
			String jsonStr = MyApplication.getPreference().getString(MyConfiguration.SIGN_USER);
			Gson gp = new Gson();
			user =gp.fromJson(jsonStr, User.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return user;
	}

	public static void clearUser() {
		MyApplication.getPreference().put(MyConfiguration.SIGN_USER, "");
	}

	/**
	 * Created on first use from the application instance, so onCreate must have run first.
	 */
	public static Preference getPreference() {
		if (mPreference == null) {
			mPreference = Preference.newInstance(myApplication);
		}

		return mPreference;
	}

	public static boolean isSign() {
	return !TextUtils.isEmpty(MyApplication.getPreference().getString(MyConfiguration.SIGN_USER));
}
}
