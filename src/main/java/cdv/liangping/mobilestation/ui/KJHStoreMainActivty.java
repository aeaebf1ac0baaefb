/*
 * Hosts a three-tab screen (store, cart, mine), with each tab's fragment in its own FrameLayout,
 * plus a country picker that slides over the store panel. onCreate loads the saved country id and
 * name from Preference into static fields, binds the views, and defers adding the fragments until
 * the bottom bar first pre-draws. It also registers a receiver that applies a country chosen on
 * the selection screen. The isShow flag tracks whether the picker is open, and every open or close
 * posts to handle, which animates the country icon. The cart and mine tabs open only when a
 * logged-in user can be parsed from Preference; otherwise the login activity is started.
 */
package cdv.liangping.mobilestation.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cdv.liangping.mobilestation.MyActivityManager;
import cdv.liangping.mobilestation.MyConfiguration;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.data.Country;
import cdv.liangping.mobilestation.data.User;
import cdv.liangping.mobilestation.ui.fragment.CountrySelectFragment;
import cdv.liangping.mobilestation.ui.fragment.KjhMallFragment;
import cdv.liangping.mobilestation.ui.fragment.MineFragment;
import cdv.liangping.mobilestation.ui.fragment.ShopcartFragment;
import cdv.liangping.mobilestation.util.Preference;

import com.google.gson.Gson;

/**
 * 跨境惠创业首页
 */
public class KJHStoreMainActivty extends FragmentActivity implements View.OnClickListener {
	/**
	 * Bottom bar height as measured at its first pre-draw; it stays 0 until that callback runs.
	 */
	public static int bottomHeight;

	FragmentManager mFM;

	Fragment mCountrySelectFragment = new CountrySelectFragment();
	KjhMallFragment mStoreFragment = new KjhMallFragment();
	/**
	 * Assigned only inside the pre-draw callback, and BottomSwitch calls refreshData on it when
	 * the cart tab is chosen.
	 */
	public static ShopcartFragment mShopCartFragment;

	Fragment mineFragment = new MineFragment();

	FrameLayout mFragmentHomeMain;
	FrameLayout mFragmentHome;
	FrameLayout mFragmentMine;
	FrameLayout mFragmentMall;
	FrameLayout mFragmentCountry;

	private LinearLayout mBottomBar;
	private RelativeLayout mTopTitlebar;

	private TextView action_bar_title;
	/**
	 * Current country id and name, loaded from preferences in onCreate and replaced whenever the
	 * selection broadcast arrives.
	 */
	public static String COUNTRYID;
	public static String COUNTRYNAME;
	SelectedCountryBCR selectedCountryBCR;
	/**
	 * The receiver listens only for this action and reads a Serializable Country from the
	 * "country" extra.
	 */
	public static final String SELECTED_ACTION = "com.example.zqs_countryselect.broadcast.select";

	private Button mBack;
	private LinearLayout mTopCountry;

	private boolean isShow = false; // 记录国家选择界面是否showing

	/**
	 * Shared by both handler branches and reset with setRotate on every animation step.
	 */
	private Matrix matrix = new Matrix();
	private LinearLayout mSelectedView;
	private Country mSelectCountry = new Country();

	private ImageView mSelectImage;
	private TextView mSelectedCountry;

	private Preference mPreference;

	// 底部导航条
	private LinearLayout mShopCart;
	public LinearLayout mHomeBar;
	public LinearLayout mine; // 我的

	/**
	 * Request code passed to startActivityForResult when the cart or mine tab needs a login.
	 */
	private int FROM_LOGIN = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null); // 各页面的Fragment由setBottomBar重新添加，不恢复旧的
		setContentView(R.layout.activity_store_main);

		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(KJHStoreMainActivty.this);

		// getPreference creates the instance lazily, so later calls reuse this one.
		mPreference = getPreference();
		COUNTRYID = mPreference.getString("SelectCountryId");
		COUNTRYNAME = mPreference.getString("SelectCountryName");

		// initView must run before setBottomBar, because setBottomBar attaches its listener to
		// mBottomBar.
		initView();

		setBottomBar();

		initBroadCastReceiver();
	}

	private void initView() {
		mFragmentHomeMain = (FrameLayout) findViewById(R.id.fragment_home_main);
		mFragmentHome = (FrameLayout) findViewById(R.id.fragment_home);
		mFragmentMall = (FrameLayout) findViewById(R.id.fragment_mall);
		mFragmentMine = (FrameLayout) findViewById(R.id.fragment_mine);
		mFragmentCountry = (FrameLayout) findViewById(R.id.fragment_country_select);
		mBottomBar = (LinearLayout) findViewById(R.id.ll_bottom_bar);
		mTopTitlebar = (RelativeLayout) findViewById(R.id.relative_top_bar);
		mTopCountry = (LinearLayout) findViewById(R.id.ll_top_right);
		mSelectImage = (ImageView) findViewById(R.id.img_actionbar_country);
		mSelectedCountry = (TextView) findViewById(R.id.txt_actionbar_country);
		action_bar_title = (TextView) findViewById(R.id.title);
		// Keeps the layout's default label when no country name has been saved yet.
		if (!TextUtils.isEmpty(COUNTRYNAME))
			mSelectedCountry.setText(COUNTRYNAME);
		mine = (LinearLayout) findViewById(R.id.menu_mine);
		// The title text comes from the launching intent's "name" extra when it is present.
		if (getIntent().getStringExtra("name") != null) {
			action_bar_title.setText(getIntent().getStringExtra("name"));
		}
		mine.setOnClickListener(this);
		mShopCart = (LinearLayout) findViewById(R.id.menu_shop);
		mHomeBar = (LinearLayout) findViewById(R.id.menu_home);
		mBack = (Button) findViewById(R.id.action_bar_back);

		mTopCountry.setVisibility(View.GONE); // 首页不显示 国家选择

		mBack.setOnClickListener(this);
		mHomeBar.setOnClickListener(this);
		mShopCart.setOnClickListener(this);
		mTopCountry.setOnClickListener(this);

	}

	/**
	 * 记录底部bar的高度，并添加各页面的Fragment
	 */
	@SuppressWarnings("deprecation")
	public void setBottomBar() {
		// The pre-draw callback fires after layout, so getHeight returns the real bar height
		// rather than 0. mFM is first assigned here, which means fragment transactions elsewhere
		// depend on this callback having run. onClick(mHomeBar) selects the home tab while
		// mSelectedView is still null, and it runs before mShopCartFragment is set; the home case
		// never touches that field.
		ViewTreeObserver observer = mBottomBar.getViewTreeObserver();
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				bottomHeight = mBottomBar.getHeight();

				mFM = getSupportFragmentManager();
				mFM.beginTransaction().add(R.id.fragment_home, mStoreFragment).commit();

				onClick(mHomeBar);

				mShopCartFragment = ShopcartFragment.get(false);
				mFM.beginTransaction().add(R.id.fragment_mall, mShopCartFragment).commit();

				mFM.beginTransaction().add(R.id.fragment_mine, mineFragment).commit();

				// 只执行一次
				mBottomBar.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
	}

	/** 控制标题栏是否显示 */
	public void setTitleBarVisible(int visibility) {
		mTopTitlebar.setVisibility(visibility);
	}

	/**
	 * 初始化广播
	 */
	private void initBroadCastReceiver() {
		selectedCountryBCR = new SelectedCountryBCR();
		IntentFilter intentFilter = new IntentFilter(SELECTED_ACTION);
		// Unregistered in onDestroy when the receiver is non-null.
		registerReceiver(selectedCountryBCR, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (selectedCountryBCR != null)
			unregisterReceiver(selectedCountryBCR);

		MyActivityManager mam = MyActivityManager.getInstance();
		mam.popOneActivity(KJHStoreMainActivty.this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the picker is open, the back key only closes it. The key event is consumed by
		// returning true, and the activity stays open.
		boolean processed = true;

		// 选择国家界面 正在显示时，点击返回，隐藏国家选择界面，否则执行正常操作
		if (isShow == true) {
			isShow = false;
			FragmentTransaction ft = mFM.beginTransaction();
			ft.setCustomAnimations(0, R.anim.slide_out_from_top);
			ft.remove(mCountrySelectFragment);
			ft.show(mStoreFragment);
			ft.commit();
			handle.sendMessage(handle.obtainMessage());

		} else {
			processed = super.onKeyDown(keyCode, event);
		}

		return processed;
	}

	@Override
	@SuppressLint("Recycle")
	public void onClick(View v) {
		// The picker is closed the same way here, in onKeyDown and in the receiver: remove the
		// selection fragment with a slide-out, show the store fragment, then start the icon
		// animation.
		switch (v.getId()) {
		case R.id.action_bar_back:
			// 选择国家界面 正在显示时，点击返回，隐藏国家选择界面
			if (isShow == true) {
				isShow = false;
				FragmentTransaction ft = mFM.beginTransaction();
				ft.setCustomAnimations(0, R.anim.slide_out_from_top);
				ft.remove(mCountrySelectFragment);
				ft.show(mStoreFragment);
				ft.commit();
				handle.sendMessage(handle.obtainMessage());

			} else {
				finish();
			}

			break;
		// Toggles the picker. Opening makes the country frame visible, adds the selection fragment
		// with a slide-in and hides the store fragment. The animation message is posted in both
		// branches.
		case R.id.ll_top_right:
			if (isShow == true) {
				isShow = false;
				FragmentTransaction ft = mFM.beginTransaction();
				ft.setCustomAnimations(0, R.anim.slide_out_from_top);
				ft.remove(mCountrySelectFragment);
				ft.show(mStoreFragment);
				ft.commit();

			} else {
				isShow = true;
				mFragmentCountry.setVisibility(View.VISIBLE);
				FragmentTransaction ft = mFM.beginTransaction();
				ft.setCustomAnimations(R.anim.slide_in_from_top, 0);
				ft.add(R.id.fragment_country_select, mCountrySelectFragment);
				ft.hide(mStoreFragment);
				ft.commit();

			}

			handle.sendMessage(handle.obtainMessage());
			break;
		case R.id.menu_home:
			mTopTitlebar.setVisibility(View.VISIBLE);
			BottomSwitch(v);
			break;
		// A non-null user means saved login JSON was parsed. If there is none, the tab stays
		// unchanged and the login screen opens.
		case R.id.menu_shop: {
			User user = getLoginUser();
			if (user != null) {
				setTitleBarVisible(View.GONE);
				BottomSwitch(v);
			} else {
				Intent intent = new Intent(this, MemberLoginActivity.class);
				startActivityForResult(intent, FROM_LOGIN);
			}
		}
			break;
		case R.id.menu_mine: {
			User user = getLoginUser();
			if (user != null) {
				setTitleBarVisible(View.GONE);
				BottomSwitch(v);
			} else {
				Intent intent = new Intent(this, MemberLoginActivity.class);
				startActivityForResult(intent, FROM_LOGIN);
			}
		}
			break;

		}
	}

	/**
	 * Each message draws the icon rotated by rotate, adds 10 and posts itself again until rotate
	 * reaches 180, then resets rotate to 0. For example, frames at 0, 10, …, 170 each post a
	 * follow-up; the 180 frame is drawn and rotate goes back to 0, so one chain draws 19 frames
	 * and ends at 180 degrees. rotate is shared, so a message posted while a chain is running
	 * starts a second chain that advances the same angle.
	 */
	Handler handle = new Handler() {
		private int rotate;

		@Override
		public void handleMessage(Message msg) {
			// isShow is read on every frame, so toggling mid-animation switches the drawable
			// between country_img and country_img_rotate.
			if (isShow) {
				Bitmap mBit = ((BitmapDrawable) getResources()
						.getDrawable(R.drawable.country_img)).getBitmap();
				matrix.setRotate(rotate);
				mBit = Bitmap.createBitmap(mBit, 0, 0, mBit.getWidth(),
						mBit.getHeight(), matrix, true);
				mSelectImage.setImageBitmap(mBit);
				if (rotate < 180) {
					rotate += 10;
					handle.sendMessage(handle.obtainMessage());
				} else
					rotate = 0;
			} else {
				Bitmap mBit = ((BitmapDrawable) getResources().getDrawable(
						R.drawable.country_img_rotate)).getBitmap();
				matrix.setRotate(rotate);
				mBit = Bitmap.createBitmap(mBit, 0, 0, mBit.getWidth(),
						mBit.getHeight(), matrix, true);
				mSelectImage.setImageBitmap(mBit);
				if (rotate < 180) {
					rotate += 10;
					handle.sendMessage(handle.obtainMessage());
				} else
					rotate = 0;
			}

		}

	};

	/**
	 * 底部导航条切换功能 （商场，购物车，我的）
	 * 
	 * @param v
	 *            导航条选择的当前View
	 */
	public void BottomSwitch(View v) {
		// Tapping the already-selected tab does nothing. Otherwise the previous tab's text colour
		// and icon are reset and its frame is hidden, then the new tab is highlighted and its
		// frame shown. Each tab layout must have an ImageView at child 0 and a TextView at child
		// 1, or the casts fail.
		if (mSelectedView != null) // 初始化是mSelectedView==null
		{
			if (mSelectedView.getId() == v.getId())
				return;
			mSelectedView.setSelected(false);
			((TextView) mSelectedView.getChildAt(1)).setTextColor(getResources()
					.getColor(R.color.menu_item));
			switch (mSelectedView.getId()) {
			case R.id.menu_home:
				((ImageView) mSelectedView.getChildAt(0))
						.setImageResource(R.drawable.menu_home);
				mFragmentHomeMain.setVisibility(View.GONE);
				break;
			case R.id.menu_shop:
				((ImageView) mSelectedView.getChildAt(0))
						.setImageResource(R.drawable.menu_shop);
				mFragmentMall.setVisibility(View.GONE);
				break;
			case R.id.menu_mine:
				((ImageView) mSelectedView.getChildAt(0))
						.setImageResource(R.drawable.menu_mine);
				mFragmentMine.setVisibility(View.GONE);
				break;
			}
		}

		mSelectedView = (LinearLayout) v;
		((TextView) mSelectedView.getChildAt(1)).setTextColor(getResources()
				.getColor(R.color.menu_item_pressed));
		switch (v.getId()) {
		case R.id.menu_home:
			((ImageView) mSelectedView.getChildAt(0))
					.setImageResource(R.drawable.menu_home_pressed);
			mFragmentHomeMain.setVisibility(View.VISIBLE);
			break;

		case R.id.menu_shop:
			// The cart reloads every time its tab is chosen, and this needs the fragment created
			// in the pre-draw callback.
			mShopCartFragment.refreshData();
			((ImageView) mSelectedView.getChildAt(0))
					.setImageResource(R.drawable.menu_shop_pressed);
			mFragmentMall.setVisibility(View.VISIBLE);
			break;
		case R.id.menu_mine:
			((ImageView) mSelectedView.getChildAt(0))
					.setImageResource(R.drawable.menu_mine_pressed);
			mFragmentMine.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Reads the JSON stored under MyConfiguration.SIGN_USER and parses it with Gson. A parse
	 * exception is printed and null is returned, the same as when no user is stored.
	 */
	public User getLoginUser() {

		Preference pref = getPreference();

		Gson gson = new Gson();
		User user = null;
		try {
			user = gson.fromJson(pref.getString(MyConfiguration.SIGN_USER), User.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	public Preference getPreference() {
		if (mPreference == null)
			mPreference = Preference.newInstance(this);
		return mPreference;
	}

	/**
	 * 接收选择国家界面发来的广播
	 */
	class SelectedCountryBCR extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without a Country extra is ignored. Otherwise the label and static
			// fields are updated, and the id and name are saved under the keys onCreate reads. The
			// store is then refreshed for the new id, and the picker is closed if it is open.
			if (intent != null) {
				// 获取到数据
				mSelectCountry = (Country) intent.getSerializableExtra("country");
				if (mSelectCountry != null) {
					mSelectedCountry.setText(mSelectCountry.getValue());
					COUNTRYID = mSelectCountry.getId();
					COUNTRYNAME = mSelectCountry.getValue();

					mPreference = getPreference();
					mPreference.put("SelectCountryId", COUNTRYID);
					mPreference.put("SelectCountryName", mSelectCountry.getValue());
					mStoreFragment.refreshData(COUNTRYID);

					if (isShow == true) {
						isShow = false;
						FragmentTransaction ft = mFM.beginTransaction();
						ft.setCustomAnimations(0, R.anim.slide_out_from_top);
						ft.remove(mCountrySelectFragment);
						ft.show(mStoreFragment);
						ft.commit();
						handle.sendMessage(handle.obtainMessage());
					}
				}
			}

		}
	}

}
