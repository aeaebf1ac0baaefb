/*
 * Extends AbsUI with a title bar 60 dp tall placed above the subclass layout in a vertical
 * LinearLayout created in onCreate. The bar holds a back frame, a title, a more icon and a more
 * text. Each setter shows its part and attaches a click handler for a non-zero resource or a
 * non-null, non-empty value, and otherwise hides the part and drops the handler. Back clicks go to
 * onBack, which finishes the activity, and more clicks go to onMore, which does nothing, so
 * subclasses override these hooks. setContentView adds to the container built in onCreate, so it
 * must come after super.onCreate.
 */
package cdv.liangping.mobilestation.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.util.ImageSizeUtil;
import cdv.liangping.mobilestation.view.RoundedImageView;

public class AbsActionUI extends AbsUI {
	private LinearLayout mContainer;

	private View mActionView;
	private View mBackFrame;
	private ImageView mBack;
	private TextView mTitle;
	private ImageView mMore;
	private TextView mMoreText;
	private RoundedImageView mUser;

	@SuppressLint("ResourceAsColor")
	@Override
	public void setContentView(int layoutResID) {
		View root = getLayoutInflater().inflate(layoutResID, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// The layout goes under the bar. mContainer is null until onCreate has run.
		mContainer.addView(root, layoutParams);
		mContainer.setBackgroundColor(getResources().getColor(R.color.white));
		// This resolves to AbsUI.setContentView(View), which passes the container straight to the
		// framework.
		super.setContentView(mContainer);
	}

	@SuppressWarnings("deprecation")
	public void setBackGround() {

		ViewTreeObserver vto = mContainer.getViewTreeObserver();
		// The decode is deferred until the pre-draw pass, when the container has been measured and
		// the background can be sampled to its size.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@SuppressLint("NewApi")
			@Override
			public boolean onPreDraw() {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// This pass reads only the bounds, so the sample size can be computed before any
				// pixels are loaded.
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
				// Unregistering here keeps the decode to a single run instead of one per frame.
				mContainer.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContainer = new LinearLayout(this);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		mActionView = getLayoutInflater().inflate(R.layout.gb_action_bar, null);
		// The bar height is 60 dp converted to pixels, so at density 2.0 dip2px gives
		// (int)(60*2+0.5) = 120 px.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(60));
		mBackFrame = mActionView.findViewById(R.id.action_bar_back_frame);
		mBack = (ImageView) mActionView.findViewById(R.id.action_bar_back);
		// Shows the back frame by default, and a subclass can hide it with setBack(0). This call
		// needs mBackFrame and mBack, so it must stay after their lookups.
		setBack(R.drawable.home_back_select);
		mTitle = (TextView) mActionView.findViewById(R.id.action_bar_title);
		mMore = (ImageView) mActionView.findViewById(R.id.action_bar_more);
		mMoreText = (TextView) mActionView.findViewById(R.id.action_bar_more_text);
		mContainer.addView(mActionView,llp);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	@Override
	public void setTitle(int title) {
		setTitle(getString(title));
	}

	public void setBack(int back) {
		// A resource id of 0 means no image and hides the back frame.
		if (back != 0) {
			setBack(getResources().getDrawable(back));
		} else {
			setBack(null);
		}
	}

	public void setBack(Drawable back) {
		// With a drawable, the frame is shown and routes clicks to onBack. With null, it is hidden
		// and its listener is removed.
		if (back != null) {
			mBackFrame.setVisibility(View.VISIBLE);
			mBack.setImageDrawable(back);
			mBackFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBack();
				}
			});
		} else {
			mBackFrame.setVisibility(View.GONE);
			mBackFrame.setOnClickListener(null);
		}
	}

	/**
	 * Default back action; override it to intercept the title-bar back click.
	 */
	public void onBack() {
		finish();
	}

	public void setMore(int more) {
		if (more != 0) {
			// A non-zero id is loaded as a drawable, and 0 hides the icon.
			setMore(getResources().getDrawable(more));
		} else {
			setMore(null);
		}
	}

	public void setMore(Drawable more) {
		if (more != null) {
			mMore.setVisibility(View.VISIBLE);
			mMore.setImageDrawable(more);
			mMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onMore();
				}
			});
		} else {
			mMore.setVisibility(View.GONE);
			mMore.setOnClickListener(null);
		}
	}
	
	public void setMoreText(int resId) {
		// A resource id of 0 hides the text label.
		if(resId != 0) {
			setMoreText(getString(resId));
		} else {
			setMoreText(null);
		}
	}

	public void setMoreText(String text) {
		// Null or empty text hides the label. The icon and the text both route clicks to onMore.
		if(!TextUtils.isEmpty(text)) {
			mMoreText.setVisibility(View.VISIBLE);
			mMoreText.setText(text);
			mMoreText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onMore();
				}
			});
		} else {
			mMoreText.setVisibility(View.GONE);
			mMoreText.setOnClickListener(null);
		}
	}

	/**
	 * Empty hook called by both the more icon and the more text; subclasses override it to react.
	 */
	public void onMore() {

	}

	/**
	 * Takes a View visibility constant. GONE gives the bar's space to the content in the vertical
	 * layout, while INVISIBLE keeps that space.
	 */
	public void setActionViewVisibility(int visibility){
		mActionView.setVisibility(visibility);
	}
	
	public void setMoreTextColor(int color){
		mMoreText.setTextColor(color);
	}
}
