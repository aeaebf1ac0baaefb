/*
 * Runs the app's left sliding menu: it shows the signed-in user's name and avatar and opens other
 * screens from its buttons. User state is the JSON stored under MyConfiguration.SIGN_USER in
 * Preference; getUser parses it with Gson, isSign checks it for emptiness, and clearUser
 * overwrites it, which is how logout works. The header is rebuilt from that stored JSON when the
 * view is first inflated and again on every onResume. Tapping the name either confirms a logout or
 * starts the login screen for result FROM_LOGIN. The update button registers a connectivity
 * receiver, which onDestroy unregisters.
 */
package cdv.liangping.mobilestation.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cdv.liangping.mobilestation.MyConfiguration;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.broadcast.ConnectionChangeReceiver;
import cdv.liangping.mobilestation.data.User;
import cdv.liangping.mobilestation.ui.DownLoadActivity;
import cdv.liangping.mobilestation.ui.FeedbackUI;
import cdv.liangping.mobilestation.ui.MemberLoginActivity;
import cdv.liangping.mobilestation.ui.ShiXunActivity;
import cdv.liangping.mobilestation.ui.StoreMainActivty;
import cdv.liangping.mobilestation.ui.WebActivity;
import cdv.liangping.mobilestation.util.Preference;
import cdv.liangping.mobilestation.view.RoundedImageView;

import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.squareup.picasso.Picasso;

import java.util.Calendar;

//主页面左Fragment
public class MenuLeftFragment extends Fragment implements View.OnClickListener {
	/**
	 * Inflated once and kept, so later onCreateView calls return the same view instead of
	 * inflating and wiring the listeners again.
	 */
	private View mView;
	private Context mContext;
	private User mUser = new User();
	private ImageView iv_home_menu; // 菜单显示隐藏控件

	private RoundedImageView img_user_headportrait; // 头像，用户登录后展示
	private TextView mLoginTrip; // 登录
	private TextView tv_des;
	private ImageView iv_Down; // 下载
	private ImageView iv_feedback; // 用户反馈
	private ImageView iv_about; // 关于
	private LinearLayout ll_user;
	private TextView banben_number; // 版本号
	private ImageView imgView_weather, imgView_shixun, imgView_update,
			imgView_shop;
	private Preference mPreference;

	/**
	 * Request code for the login screen; onActivityResult only reacts to results carrying this
	 * code.
	 */
	private int FROM_LOGIN = 1000;

	/**
	 * Minimum gap in milliseconds between accepted taps on the update button; lastClickTime holds
	 * the time of the last accepted tap.
	 */
	public static final int MIN_CLICK_DELAY_TIME = 1000;
	private ConnectionChangeReceiver netReceiver;
	private long lastClickTime = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Every later method uses mContext for preferences, Picasso, intents and receivers, so
		// none of them may run before the fragment is attached.
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Later calls skip initView, so the view keeps the listeners and header set the first time
		// it was built.
		if (mView == null)
			initView(inflater, container);
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume so a login or logout done on another screen shows here.
		mUser = getUser();
		if (mUser == null) {
			mLoginTrip.setText("点击登录");
			Picasso.with(mContext).load(R.drawable.login_default)
					.placeholder(R.drawable.login_default)
					.into(img_user_headportrait);
		} else {
			mLoginTrip.setText(mUser.getName());
			tv_des.setText("点击用户名退出当前用户！");
			Picasso.with(mContext)
					.load("http://app.example:8090" + mUser.getHead_picture())
					.placeholder(R.drawable.video_default)
					.into(img_user_headportrait);
		}
	}

	/**
	 * 初始化控件
	 * */
	private void initView(LayoutInflater inflater, ViewGroup container) {
		mView = inflater.inflate(R.layout.left_menu, container, false);

		img_user_headportrait = (RoundedImageView) mView
				.findViewById(R.id.img_user_headportrait);
		tv_des = (TextView) mView.findViewById(R.id.tv_des);
		mLoginTrip = (TextView) mView.findViewById(R.id.txt_login_trip);

		iv_home_menu = (ImageView) mView.findViewById(R.id.home_menu);

		iv_Down = (ImageView) mView.findViewById(R.id.ll_down);

		iv_feedback = (ImageView) mView.findViewById(R.id.feedback);

		iv_about = (ImageView) mView.findViewById(R.id.about);
		ll_user = (LinearLayout) mView.findViewById(R.id.user);

		banben_number = (TextView) mView.findViewById(R.id.banbennumber);
		banben_number.setText("版本号 ："+MyConfiguration.VersionName);
		
		imgView_weather = (ImageView) mView.findViewById(R.id.imgView_weather);
		imgView_shixun = (ImageView) mView.findViewById(R.id.imgView_shixun);
		imgView_update = (ImageView) mView.findViewById(R.id.imgView_update);
		imgView_shop = (ImageView) mView.findViewById(R.id.imgView_shop);

		imgView_shop.setOnClickListener(this);
		imgView_update.setOnClickListener(this);
		imgView_shixun.setOnClickListener(this);
		imgView_weather.setOnClickListener(this);

		mLoginTrip.setOnClickListener(this);
		iv_Down.setOnClickListener(this);
		iv_feedback.setOnClickListener(this);
		iv_about.setOnClickListener(this);
		ll_user.setOnClickListener(this);

		iv_home_menu.setOnClickListener(this);

		// Uses the same branching as onResume: with no parsable user it shows the login prompt and
		// the default image, otherwise the name, logout hint and server avatar.
		mUser = getUser();
		if (mUser == null) {
			mLoginTrip.setText("点击登录");
			Picasso.with(mContext).load(R.drawable.login_default)
					.placeholder(R.drawable.login_default)
					.into(img_user_headportrait);
		} else {
			mLoginTrip.setText(mUser.getName());
			tv_des.setText("点击用户名退出当前用户！");
			Picasso.with(mContext)
					.load("http://app.example:8090" + mUser.getHead_picture())
					.placeholder(R.drawable.video_default)
					.into(img_user_headportrait);
		}
	}

	public Preference getPreference() {
		if (mPreference == null)
			mPreference = Preference.newInstance(mContext);
		return mPreference;
	}

	/**
	 * Returns null both when the stored string does not parse to a User and when Gson throws; the
	 * exception is printed and swallowed.
	 */
	public User getUser() {
		User user = null;

		try {
			user = new Gson().fromJson(getPreference()
					.getString(MyConfiguration.SIGN_USER), User.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * Logout writes an empty string instead of removing the key, so isSign then returns false and
	 * getUser finds no user.
	 */
	public void clearUser() {
		getPreference().put(MyConfiguration.SIGN_USER, "");
	}

	/**
	 * Checks only that the raw stored string is non-empty; it does not parse it.
	 */
	public boolean isSign() {
		return !TextUtils.isEmpty(getPreference().getString(MyConfiguration.SIGN_USER));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_login_trip:
			// Chooses the branch from the stored preference, not from the mUser field.
			if (isSign()) {
				new AlertDialog.Builder(mContext)
						.setTitle("账号管理")
						.setMessage("你确定退出登录吗?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										clearUser();
										mLoginTrip.setText("点击登录");
										tv_des.setText("登录后 您可享受更多特权");
										Picasso.with(mContext)
												.load(R.drawable.login_default)
												.placeholder(
														R.drawable.login_default)
												.into(img_user_headportrait);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create().show();
			} else {
				Intent intent = new Intent(mContext, MemberLoginActivity.class);
				// The result comes back through onActivityResult with FROM_LOGIN.
				startActivityForResult(intent, FROM_LOGIN);
			}
			break;
		case R.id.home_menu:
			((SlidingFragmentActivity) mContext).showContent(); // 收起菜单，显示主内容
			break;
		case R.id.imgView_shop:
			Intent shopIntent = new Intent(mContext, StoreMainActivty.class);
			startActivity(shopIntent);
			break;
		case R.id.imgView_weather:
			String weatherUrl = "http://app.example:8090/weather";
			Intent weatherIntent = new Intent(mContext, WebActivity.class);
			// WebActivity reads the page URL and title from these extra keys, spelled exactly as
			// they stand.
			weatherIntent.putExtra("key:load_url", weatherUrl);
			weatherIntent.putExtra("key:cntent_name", "重庆天气");
			startActivity(weatherIntent);
			break;
		case R.id.imgView_update:
			// 防止短时间内重复点击
			long currentTime = Calendar.getInstance().getTimeInMillis();
			// The comparison is strict, so a tap exactly 1000 ms after the last accepted one is
			// ignored. Example: taps at 5000 and 5800 ms give a gap of 800, so the second is
			// ignored and lastClickTime stays 5000. A tap at 6100 gives 1100 and is accepted.
			if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
				lastClickTime = currentTime;
				registRecive();
			}
			break;
		case R.id.imgView_shixun:
			Intent shixunIntent = new Intent(mContext, ShiXunActivity.class);
			startActivity(shixunIntent);
			break;
		case R.id.feedback:
			Intent feedbackIntent = new Intent(mContext, FeedbackUI.class);
			startActivity(feedbackIntent);
			break;
		case R.id.about:
			String loadUrl = "http://client.example:8089/home/about";
			Intent aboutIntent = new Intent(mContext, WebActivity.class);
			aboutIntent.putExtra("key:load_url", loadUrl);
			aboutIntent.putExtra("key:cntent_name", "关于");
			startActivity(aboutIntent);
			break;

		case R.id.ll_down:
			Intent intent = new Intent((Activity) mContext,
					DownLoadActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void registRecive() {

		// Unregisters the previous receiver first, so repeated taps replace it and at most one
		// receiver is registered at a time.
		if (netReceiver != null) {
			mContext.unregisterReceiver(netReceiver);
		}
		netReceiver = new ConnectionChangeReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		// Registered on the host activity's context, so it must be unregistered through the same
		// context, which happens here and in onDestroy.
		mContext.registerReceiver(netReceiver, mFilter);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled logins and other request codes are ignored; on success the login screen hands
		// back the User as the serializable extra "user".
		if (requestCode == FROM_LOGIN && resultCode == Activity.RESULT_OK) {
			mUser = (User) data.getSerializableExtra("user");
			// The label changes only for a non-empty name; the avatar is not reloaded here.
			if (!TextUtils.isEmpty(mUser.name))
				mLoginTrip.setText(mUser.getName());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A receiver exists only if the update button was accepted at least once.
		if (netReceiver != null) {
			mContext.unregisterReceiver(netReceiver);
		}
	}

}
