/*
 * Hosts the news list and a header with three buttons: close, search, and the store screen. On
 * create it reads the optional "name" and "id" extras and puts NewsFragment into frame_news. It
 * sets the frame's background to a scaled-down decode of pic_low. The activity registers itself
 * with ColumnListCache as its GotoLitener, and goOn runs initView again to put the fragment back.
 * onStop clears that listener.
 */
package cdv.liangping.mobilestation.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cdv.liangping.mobilestation.MyActivityManager;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.listener.GotoLitener;
import cdv.liangping.mobilestation.ui.fragment.NewsFragment;
import cdv.liangping.mobilestation.util.ColumnListCache;
import cdv.liangping.mobilestation.util.ImageSizeUtil;

public class HomeActivity extends FragmentActivity implements View.OnClickListener,GotoLitener{
	
	
	/**
	 * The same fragment instance is placed again each time initView runs.
	 */
	public NewsFragment mNewsFragment = new NewsFragment();
	private FragmentManager mFM;
	private Button mHomeLeftButton;
	private Button mHomeRightButton;
	private Button mHomeCenterButton;
	private TextView tv_title;
	/**
	 * Static, so the value outlives this activity instance; it is replaced only when the intent
	 * carries an "id" extra.
	 */
	public static String id;
	private long exitTime = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_first_activity);
		ColumnListCache.setListener(this);
		MyActivityManager manager = MyActivityManager.getInstance();
		mHomeLeftButton = (Button) findViewById(R.id.home_buton_left);
        mHomeRightButton = (Button) findViewById(R.id.home_buton_serach);
        mHomeCenterButton = (Button) findViewById(R.id.home_buton_shop);
        tv_title = (TextView) findViewById(R.id.home_txtview_serach);
        manager.pushOneActivity(this);
        if(getIntent().getStringExtra("name")!=null){
        	tv_title.setText(getIntent().getStringExtra("name"));
        }
        if(getIntent().getStringExtra("id")!=null){
        	id = getIntent().getStringExtra("id");
        }
        // This only registers a pre-draw listener; the image is decoded at the first draw, once
        // frame_news has been measured.
        setBackGround();
        initView();
       
	}
	boolean  flag = false;
	/**
	 * view 设置背景
	 * */
	public void setBackGround(){
		final FrameLayout frame_news = (FrameLayout)findViewById(R.id.frame_news);
		final ViewTreeObserver observer= frame_news.getViewTreeObserver();
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@SuppressLint("NewApi")
			@Override
			public boolean onPreDraw() {
				BitmapFactory.Options opts = new  BitmapFactory.Options();
				// With inJustDecodeBounds set, the first decode fills in only the image's width
				// and height in opts and returns no bitmap.
				opts.inJustDecodeBounds = true;
				//读取图片尺寸
				BitmapFactory.decodeResource(HomeActivity.this.getResources(), R.drawable.pic_low, opts);
				ImageSizeUtil.ImageSize imageViewSize = ImageSizeUtil.getViewSize(frame_news);
				// A sample size of 2, for example, decodes the image at half its width and half
				// its height, a quarter of the pixels, which keeps memory close to what the frame
				// needs.
				opts.inSampleSize = ImageSizeUtil.caculateInSampleSize(opts, imageViewSize.width, imageViewSize.height);
				//设置为false，进行加载
				opts.inJustDecodeBounds =false;
				Bitmap bitmap = BitmapFactory.decodeResource(HomeActivity.this.getResources(), R.drawable.pic_low, opts);
				Drawable background = new BitmapDrawable(bitmap);
				frame_news.setBackground(background);
				// Removing the listener limits the decode to the first draw; returning true lets
				// that draw go ahead.
				frame_news.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
	
		
	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initView() {
        // 默认新闻
        mFM = getSupportFragmentManager();
        // replace swaps whatever is in frame_news. commitAllowingStateLoss lets the change run
        // even after state has been saved, so it can be lost if the activity is restored.
        mFM.beginTransaction()
                .replace(R.id.frame_news, mNewsFragment)
                .commitAllowingStateLoss();
        // initView also runs from goOn, so these calls set the same listeners again.
        mHomeLeftButton.setOnClickListener(this);
		mHomeRightButton.setOnClickListener(this);
		mHomeCenterButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.home_buton_left:
			finish();
			break;
		case R.id.home_buton_serach: 
			Intent i = new Intent(this,NewUserSearchActivity.class);
			startActivity(i);
			break;
		case R.id.home_buton_shop:
			Intent intent = new Intent(this, StoreMainActivty.class);
			// The store screen always opens with this fixed title and the id "1".
			intent.putExtra("name", "渝乐购");
			intent.putExtra("id", "1");
			startActivity(intent);
			break;
		}
	}

	@Override
	public void goOn() {
		initView();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the static field means ColumnListCache no longer points at this activity once
		// it is hidden.
		ColumnListCache.gotoLitener = null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyActivityManager  manager = MyActivityManager.getInstance();
		// Balances the push in onCreate.
		manager.popOneActivity(this);
		
	}
}
