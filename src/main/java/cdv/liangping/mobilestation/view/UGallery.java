/*
 * A Gallery that, once given a ViewPager, asks the pager not to intercept touches while a finger
 * is down or moving on the gallery, and lifts that request on up or cancel. A fling is turned into
 * a single left or right key press, so the selection moves by one item instead of following the
 * fling's momentum.
 */
package cdv.liangping.mobilestation.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 推荐图片Gallery：被触摸时不让外层ViewPager拦截横向滑动，每次快速滑动只移动一项
 */
public class UGallery extends Gallery {

	private ViewPager mPager;

	public UGallery(Context context) {
		super(context);
	}

	public UGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPager(ViewPager pager) {
		mPager = pager;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mPager != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Sent on every move as well as on down, so the pager keeps out for the whole
				// gesture.
				mPager.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mPager.requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// 手指向右滑动显示上一项，向左滑动显示下一项
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT
				: KeyEvent.KEYCODE_DPAD_RIGHT;
		// Only the key code sets the direction; the event argument is passed as null.
		onKeyDown(keyCode, null);
		return true;
	}
}
