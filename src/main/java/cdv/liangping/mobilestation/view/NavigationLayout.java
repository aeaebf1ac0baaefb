/*
 * Lays children side by side, each measured to the container's full width, and pages between them
 * by scrolling the container. Touches are intercepted once horizontal movement passes the touch
 * slop. onTouchEvent then drags the content within bounds and, on release, snaps to the adjacent
 * page after a fast fling or to the nearest page otherwise. A Scroller animates each snap and
 * computeScroll advances it every frame. mCurScreen records the current page, and the listener is
 * told when it changes.
 */
package cdv.liangping.mobilestation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import cdv.liangping.mobilestation.listener.OnViewChangeListener;

/**
 * 引导页的横向分页容器：子View并排摆放，每个一屏宽，左右拖动或快速滑动后对齐到某一页
 */
public class NavigationLayout extends ViewGroup {

	/**
	 * In pixels per second, matching the velocity computed with units of 1000.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen;
	private float mLastMotionX;
	private int mTouchSlop;
	private boolean mIsBeingDragged;
	private OnViewChangeListener mOnViewChangeListener;

	public NavigationLayout(Context context) {
		this(context, null);
	}

	public NavigationLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NavigationLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(
					MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					heightMeasureSpec);
		}
		// Keeps the current page aligned after a size change: page 2 at width 720 scrolls to 1440.
		scrollTo(mCurScreen * width, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int width = child.getMeasuredWidth();
				// Children are placed left to right from the top edge; gone children take no slot.
				child.layout(left, 0, left + width, child.getMeasuredHeight());
				left += width;
			}
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Requests another frame until the scroller reports the snap finished.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A touch down during an unfinished snap is intercepted at once, so the user can catch
			// the moving page.
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mIsBeingDragged = true;
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		// Returning true sends this and later events to onTouchEvent instead of the child.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive delta means the finger moved left, which scrolls the content toward later
			// pages.
			int deltaX = (int) (mLastMotionX - x);
			int maxScrollX = (getChildCount() - 1) * getWidth();
			int newScrollX = getScrollX() + deltaX;
			// Clamped to the first and last page. Example: 3 children at width 720 give a maximum
			// of 1440; scrollX 1400 with delta 100 becomes delta 40.
			if (newScrollX < 0) {
				deltaX = -getScrollX();
			} else if (newScrollX > maxScrollX) {
				deltaX = maxScrollX - getScrollX();
			}
			scrollBy(deltaX, 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			// Positive velocity means the finger moved right, toward the previous page.
			int velocityX = (int) mVelocityTracker.getXVelocity();
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY
					&& mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			// The tracker is released on each up or cancel and obtained again on the next event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mIsBeingDragged = false;
			break;
		}
		return true;
	}

	/**
	 * 对齐到离当前位置最近的一页
	 */
	private void snapToDestination() {
		int width = getWidth();
		if (width == 0) {
			return;
		}
		// Rounds to the nearest page: at width 720, scrollX 1000 gives (1000 + 360) / 720 = 1, and
		// scrollX 1100 gives 2.
		snapToScreen((getScrollX() + width / 2) / width);
	}

	private void snapToScreen(int whichScreen) {
		// With no children the upper bound is -1, so max(0, -1) settles on page 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// The animation lasts two milliseconds per pixel: a 360 px snap takes 720 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			invalidate();
		}
		// The listener fires only on a page change, not when the content snaps back to the same
		// page.
		if (whichScreen != mCurScreen) {
			mCurScreen = whichScreen;
			if (mOnViewChangeListener != null) {
				mOnViewChangeListener.OnViewChange(mCurScreen);
			}
		}
	}
}
