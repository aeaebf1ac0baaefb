/*
 * Base activity that registers with MyActivityManager on create and removes itself on destroy. It
 * subscribes to the default EventBus only when a subclass overrides hasEventBus to return true. It
 * lazily creates a Preference and reuses one Toast for text messages. It scales sizes from a
 * 1080x1920 design to the stored screen size, and reads the signed-in user kept as JSON under
 * SIGN_USER; isSign, getLoginUser, getUserId and getUserTel all derive from that one stored
 * string.
 */
package cdv.liangping.mobilestation.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cdv.liangping.mobilestation.MyActivityManager;
import cdv.liangping.mobilestation.MyConfiguration;
import cdv.liangping.mobilestation.data.User;
import cdv.liangping.mobilestation.util.Log;
import cdv.liangping.mobilestation.util.Preference;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

public class AbsUI extends FragmentActivity {

	private Toast mToast;
	private Preference mPreference;
	private EventBus mEventBus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(hasEventBus()) {
			// hasEventBus must give the same answer here and in onDestroy, so that register and
			// unregister stay paired.
			EventBus.getDefault().register(this);
		}
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(hasEventBus()) {
			EventBus.getDefault().unregister(this);
		}
		MyActivityManager manager = MyActivityManager.getInstance();
		manager.popOneActivity(this);
	}

	public boolean hasEventBus() {
		return false;
	}

	public EventBus getEventBus() {
		if(mEventBus == null) {
			mEventBus = EventBus.getDefault();
		}

		return mEventBus;
	}

	public Preference getPreference() {
		if (mPreference == null) {
			mPreference = Preference.newInstance(this);
		}
		return mPreference;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel, so 1 dp at density 1.5 gives
		// (int)(1.5+0.5) = 2.
		return (int) (dpValue * scale + 0.5f);
	}

	public int getScreenWidth() {
		if (mPreference == null) {
			mPreference = Preference.newInstance(this);
		}
		return mPreference.getScreenWidth();
	}

	public int getScreenHeight() {
		if (mPreference == null) {
			mPreference = Preference.newInstance(this);
		}
		return mPreference.getScreenHeight();
	}
	public int adapterSize(float size) {
		// Scales a size taken from a 1080-wide design, so 540 on a 720 px-wide screen gives
		// 720*540/1080 = 360.
		return (int)(getScreenWidth() * size / 1080);
	}

	public void setViewWH(View view, int width, int height) {

		ViewGroup.LayoutParams vp = view.getLayoutParams();

		if(vp == null) {
			vp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A value of -1 leaves that dimension as it was, or WRAP_CONTENT when the view had no
		// params. Heights use the 1920-high design, so 960 on a 1280 px-high screen becomes
		// 1280*960/1920 = 640.
		if(width != -1) {
			vp.width = getScreenWidth() * width / 1080;
		}
		if(height != -1) {
			vp.height = getScreenHeight() * height / 1920;
		}
		Log.e("1080 param:" + width + "_" + height + "   " + getScreenWidth() + " result:" + vp.width + "_" + vp.height);
		view.setLayoutParams(vp);
	}

	public boolean hideSoftInput(EditText editText) {
		InputMethodManager imm = (InputMethodManager) 	this.getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); //隐藏键盘
	}

	public boolean showSoftInput(EditText editText) {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.showSoftInput(editText, 0);
	}

	public void makeToast(CharSequence msg) {
		makeToast(msg, Toast.LENGTH_SHORT);
	}

	public void makeToast(CharSequence msg, int duration) {
		// One Toast instance is reused, so repeated calls update the same toast rather than
		// creating a new one each time.
		if(mToast == null) {
			mToast = Toast.makeText(this, msg, duration);
		} else {
			mToast.setText(msg);
			mToast.setDuration(duration);
		}
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

	public void makeToast(int resId) {
		makeToast(resId, Toast.LENGTH_SHORT);
	}

	public void makeToast(int resId, int duration) {
		// The resource-id variants create a fresh Toast on each call and do not apply the centre
		// gravity used by the text variant.
		Toast.makeText(this, resId, duration).show();
	}

	public void signOrJump(Class cls, Bundle bundle) {
		Intent intent = new Intent();
		// When the user is not signed in, cls and bundle are ignored and the login screen opens
		// instead.
		if(!isSign()) {
			intent.setClass(this, MemberLoginActivity.class);
		} else {
			intent.setClass(this, cls);
			if(bundle != null) {
				intent.putExtras(bundle);
			}
		}
		startActivity(intent);
	}

	public boolean isSign() {
		// Signed in just means a non-empty stored user string, and its JSON is not checked here.
		return !TextUtils.isEmpty(getPreference().getString(MyConfiguration.SIGN_USER));
	}

	public User getLoginUser() {
		User user = null;
		// A stored value that cannot be parsed is printed and yields null.
		try {
			user = new Gson().fromJson(getPreference().getString(MyConfiguration.SIGN_USER), User.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	public int getUserId() {
		// A result of 0 stands for no user. The stored JSON is parsed once for the null check and
		// again to read the field.
		return getLoginUser() == null ? 0 :getLoginUser().uid;
	}
	public String getUserTel() {
		return getLoginUser() == null ? "" :getLoginUser().tel;
	}
}
