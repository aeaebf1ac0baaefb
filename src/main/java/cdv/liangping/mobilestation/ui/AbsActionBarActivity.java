/*
 * Base activity that stacks an inflated action bar above each subclass layout inside one vertical
 * LinearLayout built in onCreate. setContentView adds the given layout under the bar and installs
 * the container, so a subclass must call super.onCreate before setContentView. setBackGround waits
 * until the container is measured, then decodes the background image scaled to that size. The
 * activity is pushed to MyActivityManager on create and popped on destroy, and the bar's back
 * button finishes it.
 */
package cdv.liangping.mobilestation.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cdv.liangping.mobilestation.MyActivityManager;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.util.ImageSizeUtil;

public class AbsActionBarActivity extends FragmentActivity implements
		View.OnClickListener {
	private View mActionView;
	private LinearLayout mContainer;
	private Button mBack;
	private TextView mTitle;

	@SuppressLint("ResourceAsColor")
	@Override
	public void setContentView(int layoutResID) {
		// Inflated without a parent, so the params passed to addView decide its size inside the
		// container.
		View root = getLayoutInflater().inflate(layoutResID, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// mContainer is only created in onCreate, so calling this before super.onCreate throws a
		// NullPointerException.
		mContainer.addView(root, layoutParams);
		mContainer.setBackgroundColor(getResources().getColor(R.color.white));
		super.setContentView(mContainer);
	}

	@SuppressWarnings("deprecation")
	public void setBackGround() {

		ViewTreeObserver vto = mContainer.getViewTreeObserver();
		// Waiting for the pre-draw pass means the container already has a real width and height to
		// size the decode against.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@SuppressLint("NewApi")
			@Override
			public boolean onPreDraw() {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first decode reads only the image bounds and no pixels, so inSampleSize can
				// be chosen from them before the real decode.
				options.inJustDecodeBounds = true;

				BitmapFactory.decodeResource(getResources(),
						R.drawable.background, options);
				ImageSizeUtil.ImageSize imageViewSize = ImageSizeUtil
						.getViewSize(mContainer);
				options.inSampleSize = ImageSizeUtil.caculateInSampleSize(
						options, imageViewSize.width, imageViewSize.height);
				options.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.background, options);
				Drawable drawable = new BitmapDrawable(bitmap);
				mContainer.setBackground(drawable); // JELLY_BEAN (API 16)
				// Removing the listener makes this run only once, because otherwise each pre-draw
				// pass would decode the bitmap again.
				mContainer.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyActivityManager activityManager = MyActivityManager.getInstance();
		activityManager.pushOneActivity(this);
		mContainer = new LinearLayout(this);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		// 标题
		mActionView = getLayoutInflater().inflate(R.layout.action_bar, null);
		mTitle = (TextView) mActionView.findViewById(R.id.action_bar_title);
		mBack = (Button) mActionView.findViewById(R.id.action_bar_back);
		mBack.setOnClickListener(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mContainer.addView(mActionView, params);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyActivityManager activityManager = MyActivityManager.getInstance();
		activityManager.popOneActivity(this);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back button is handled, and clicks from any other view routed here do nothing.
		case R.id.action_bar_back:
			finish();
			break;
		}
	}
}
