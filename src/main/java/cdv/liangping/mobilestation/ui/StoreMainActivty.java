/*
 * Hosts the store screen: a top bar with a country picker and a bottom bar that switches between
 * home, cart and "mine" panels, each a FrameLayout holding one fragment. The fragments are added
 * on the first pre-draw of the bottom bar, and then the home tab is selected. The cart and mine
 * tabs need a user stored in preferences; without one the login activity is started instead. A
 * chosen country arrives as a broadcast, which updates the static COUNTRYID and COUNTRYNAME, saves
 * them and reloads the store fragment. Opening or closing the picker toggles isShow and starts a
 * Handler-driven rotation of the country icon.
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
import cdv.liangping.mobilestation.ui.fragment.MallFragment;
import cdv.liangping.mobilestation.ui.fragment.MineFragment;
import cdv.liangping.mobilestation.ui.fragment.ShopcartFragment;
import cdv.liangping.mobilestation.util.Preference;

import com.google.gson.Gson;

public class StoreMainActivty extends FragmentActivity implements View.OnClickListener {
	FragmentManager mFM;
	/**
	 * Added on each opening of the picker and removed on each closing, while the store fragment is
	 * only hidden and shown.
	 */
	Fragment mCountrySelectFragment = new CountrySelectFragment();
	MallFragment mStoreFragment = new MallFragment();

	Fragment mineFragment = new MineFragment();
	/**
	 * Static, so it points at the cart fragment created by the most recent setBottomBar run and
	 * can be reached without an activity reference.
	 */
	public static ShopcartFragment mShopCartFragment;
	public LinearLayout mHomeBar;
	public LinearLayout mine;
	FrameLayout mFragmentHomeMain;
	FrameLayout mFragmentHome;
	FrameLayout mFragmentMall;
	FrameLayout mFragmentMine;
	FrameLayout mFragmentCountry;
	private LinearLayout mBottomBar;
	private RelativeLayout mTopTitlebar;// 查找到的title容器
	private LinearLayout mTopCountry;// 右上角
	private Button mBack;
	// 图片
	private ImageView mSelectImage;
	// 国家名显示
	private TextView mSelectedCountry;
	private TextView action_bar_title;

	/**
	 * True while the picker fragment is attached; the back button, key presses, the top-right
	 * click and the broadcast all check it before closing the picker.
	 */
	private boolean isShow = false;// 国家选择是否显示
	private Matrix matrix = new Matrix();
	private Country mSelectCountry = new Country();

	/**
	 * Static and loaded from preferences in onCreate, so every instance sees the last chosen
	 * country.
	 */
	public static String COUNTRYID;
	public static String COUNTRYNAME;
	private Preference mPreference;
	/**
	 * Set on the first pre-draw of the bottom bar, once layout has measured it.
	 */
	public static int bottomHeight;
	/**
	 * 广播选择国家
	 */
	SelectedCountryBCR selectedCountryBCR;
	public static final String SELECTED_ACTION = "com.example.zqs_countryselect.broadcast.select";
	//入口ID
	public static String id;
	//商城
	private LinearLayout mShopCart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null); // 各页面的Fragment由setBottomBar重新添加，不恢复旧的
		setContentView(R.layout.activity_store_main);
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		mPreference = getPreference();
		//赋值
		COUNTRYID = mPreference.getString("SelectCountryId");
		COUNTRYNAME = mPreference.getString("SelectCountryName");
		// An "id" extra always wins over the value kept from an earlier launch.
		if(getIntent().getStringExtra("id")!=null){
			id = getIntent().getStringExtra("id");
		} else if (id == null) {
			id = "1";// opened without "id" (product's home icon, cart, side menu) before any store: the main store
		}
		
		// Order matters: initView reads id and the intent extras, and setBottomBar needs the
		// mBottomBar that initView finds.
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
		// 选择国家
		mTopCountry = (LinearLayout) findViewById(R.id.ll_top_right);
		mSelectImage = (ImageView) findViewById(R.id.img_actionbar_country);
		mSelectedCountry = (TextView) findViewById(R.id.txt_actionbar_country);
		// Only a saved name replaces the layout's default label.
		if (!TextUtils.isEmpty(COUNTRYNAME)) {
			mSelectedCountry.setText(COUNTRYNAME);
		}
		//我的
		mine = (LinearLayout) findViewById(R.id.menu_mine);
		//title
		action_bar_title=(TextView) this.findViewById(R.id.title);
		if(getIntent().getStringExtra("name")!=null){
			action_bar_title.setText(getIntent().getStringExtra("name"));
		}
		//ID不为1时隐藏国家选择
		if(!id.equals("1")){
			mTopCountry.setVisibility(View.GONE);
		}
		mine.setOnClickListener(this);
		mShopCart = (LinearLayout) findViewById(R.id.menu_shop);
		mHomeBar = (LinearLayout) findViewById(R.id.menu_home);
		mBack = (Button) this.findViewById(R.id.action_bar_back);
		mBack.setOnClickListener(this);
		mHomeBar.setOnClickListener(this);
		mShopCart.setOnClickListener(this);
		mTopCountry.setOnClickListener(this);

	}

	public void setBottomBar() {
		ViewTreeObserver observer = mBottomBar.getViewTreeObserver();
		// Runs once the bottom bar has been laid out, so getHeight returns its real size instead
		// of 0.
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				bottomHeight = mBottomBar.getHeight();
				// 初始化fragment
				mFM = getSupportFragmentManager();
				// 首页
				mFM.beginTransaction().add(R.id.fragment_home, mStoreFragment).commit();
				onClick(mHomeBar);
				// 购物车
				mShopCartFragment = ShopcartFragment.get(false);
				mFM.beginTransaction().add(R.id.fragment_mall, mShopCartFragment).commit();
				mFM.beginTransaction().add(R.id.fragment_mine, mineFragment).commit();

				// Removing the listener keeps the fragments from being added again on later
				// frames.
				mBottomBar.getViewTreeObserver().removeOnPreDrawListener(this);

				return true;
			}
		});
	}

	public void setTitleBarVisible(int visible) {
		mTopTitlebar.setVisibility(visible);
	}

	private void initBroadCastReceiver() {
		selectedCountryBCR = new SelectedCountryBCR();
		IntentFilter intentFilter = new IntentFilter(SELECTED_ACTION);
		registerReceiver(selectedCountryBCR, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (selectedCountryBCR != null) {
			unregisterReceiver(selectedCountryBCR);
		}
		MyActivityManager manager = MyActivityManager.getInstance();
		manager.popOneActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the picker is open, any key closes it and the event is consumed; otherwise the key
		// goes to the default handling.
		if (isShow) {
			isShow = false;
			FragmentTransaction ft = mFM.beginTransaction();
			ft.setCustomAnimations(0, R.anim.slide_out_from_top);
			ft.remove(mCountrySelectFragment);
			ft.show(mStoreFragment);
			ft.commit();
			handle.sendMessage(handle.obtainMessage());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("Recycle")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_home:
			mTopTitlebar.setVisibility(View.VISIBLE);
			BottomSwitch(v);
			break;

		case R.id.menu_shop:
			// Cart and mine need a logged-in user; without one the login screen is started with
			// request code FROM_LOGIN and the tab does not change.
			if (getLoginUser() != null) {
				setTitleBarVisible(View.GONE);
				BottomSwitch(v);
			} else {
				Intent intent = new Intent(this, MemberLoginActivity.class);
				startActivityForResult(intent, FROM_LOGIN);
			}
			break;

		case R.id.menu_mine:
			if (getLoginUser() != null) {
				setTitleBarVisible(View.GONE);
				BottomSwitch(v);
			} else {
				Intent intent = new Intent(this, MemberLoginActivity.class);
				startActivityForResult(intent, FROM_LOGIN);
			}
			break;
		case R.id.ll_top_right:// 点击地区选择，旋转
			// Toggle: closing removes the picker fragment and shows the store again; opening makes
			// the picker container visible, adds the fragment with a slide-in and hides the store.
			if (isShow) {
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

			// In both cases the icon rotation starts, and the isShow value just set picks which
			// image it uses.
			handle.sendMessage(handle.obtainMessage());
			break;
		case R.id.action_bar_back:
			if (isShow) {
				isShow = false;
				FragmentTransaction ft = mFM.beginTransaction();
				ft.setCustomAnimations(0, R.anim.slide_out_from_top);
				ft.remove(mCountrySelectFragment);
				ft.show(mStoreFragment);
				ft.commit();
				handle.sendMessage(handle.obtainMessage());
			}else{
				// With the picker closed, the back button finishes the activity.
				this.finish();
			}
			break;
		default:
			break;
		}
	}

	private LinearLayout mSelectedView;
	private int FROM_LOGIN = 1000;

	/**
	 * Each tab is a LinearLayout whose child 0 is an ImageView and child 1 a TextView; the casts
	 * below depend on that order.
	 */
	public void BottomSwitch(View v) {
		if (mSelectedView != null) {
			// Tapping the tab that is already active does nothing.
			if (mSelectedView.getId() == v.getId()) {
				return;
			} else {
				// Deselects the previous tab by restoring its plain icon and text color and hiding
				// its panel.
				mSelectedView.setSelected(false);
				/**
				 * 恢复资源文件
				 */
				((TextView) mSelectedView.getChildAt(1)).setTextColor(getResources().getColor(R.color.menu_item));
				switch (mSelectedView.getId()) {
				case R.id.menu_home:
					((ImageView) mSelectedView.getChildAt(0)).setImageResource(R.drawable.menu_home);
					mFragmentHomeMain.setVisibility(View.GONE);
					break;

				case R.id.menu_shop:
					((ImageView) mSelectedView.getChildAt(0)).setImageResource(R.drawable.menu_shop);
					mFragmentMall.setVisibility(View.GONE);
					break;

				case R.id.menu_mine:
					((ImageView) mSelectedView.getChildAt(0)).setImageResource(R.drawable.menu_mine);
					mFragmentMine.setVisibility(View.GONE);
					break;

				default:
					break;
				}
			}
		}
		mSelectedView = (LinearLayout) v;
		((TextView) mSelectedView.getChildAt(1)).setTextColor(getResources().getColor(R.color.menu_item_pressed));
		switch (v.getId()) {
		case R.id.menu_home:
			((ImageView) mSelectedView.getChildAt(0)).setImageResource(R.drawable.menu_home_pressed);
			mFragmentHomeMain.setVisibility(View.VISIBLE);
			break;

		case R.id.menu_shop:
			/**
			 * 先更新数据
			 * */
			mShopCartFragment.refreshData();
			((ImageView) mSelectedView.getChildAt(0)).setImageResource(R.drawable.menu_shop_pressed);
			mFragmentMall.setVisibility(View.VISIBLE);
			break;

		case R.id.menu_mine:
			((ImageView) mSelectedView.getChildAt(0)).setImageResource(R.drawable.menu_mine_pressed);
			mFragmentMine.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	// 国家图标旋转角度
	private int rotate;
	// 每条消息旋转10度，直到180度
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (isShow) {
				Bitmap bm = ((BitmapDrawable) getResources().getDrawable(R.drawable.country_img)).getBitmap();
				matrix.setRotate(rotate);
				// Builds a new rotated bitmap from the resource on every frame; the filter flag
				// true smooths the rotation.
				bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
				mSelectImage.setImageBitmap(bm);
				if (rotate < 180) {
					rotate += 10;
					handle.sendMessage(handle.obtainMessage());
				} else {
					rotate = 0;
				}
			} else {
				Bitmap bm = ((BitmapDrawable) getResources().getDrawable(R.drawable.country_img_rotate)).getBitmap();
				matrix.setRotate(rotate);
				bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
				mSelectImage.setImageBitmap(bm);
				if (rotate < 180) {
					rotate += 10;
					handle.sendMessage(handle.obtainMessage());
				} else {
					rotate = 0;
				}
			}
		}
	};

	/**
	 * 获取登录用户
	 */
	public User getLoginUser() {
		// Stays null if parsing throws; callers treat null as not logged in.
		User mCurrentUser = null;
		try {
			String userJson = getPreference().getString(MyConfiguration.SIGN_USER);
			mCurrentUser = new Gson().fromJson(userJson, User.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mCurrentUser;
	}

	public Preference getPreference() {
		// Created on first use and then reused by both onCreate and getLoginUser.
		if (mPreference == null) {
			mPreference = Preference.newInstance(this);
		}
		return mPreference;
	}

	/**
	 * 选择国家广播
	 */
	class SelectedCountryBCR extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Expects a Serializable Country under the "country" key; without it
				// mSelectCountry becomes null and nothing else changes.
				mSelectCountry = (Country) intent.getSerializableExtra("country");
				if (mSelectCountry != null) {
					mSelectedCountry.setText(mSelectCountry.getValue());
					/**
					 * 赋值 国家名字 ，国家id
					 */
					COUNTRYID = mSelectCountry.getId();
					COUNTRYNAME = mSelectCountry.getValue();
					mPreference = getPreference();
					// Saved under the same keys onCreate reads, so the choice survives a restart.
					mPreference.put("SelectCountryId", COUNTRYID);
					mPreference.put("SelectCountryName", mSelectCountry.getValue());
					/**
					 * 刷新商家列表
					 * */
					mStoreFragment.refreshData(COUNTRYID);

					// If the picker is still open it is closed the same way the back button closes
					// it, including the icon rotation.
					if (isShow) {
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
