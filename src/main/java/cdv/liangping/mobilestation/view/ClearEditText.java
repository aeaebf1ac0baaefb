/*
 * Adds a clear icon as the right compound drawable of an edit text. The icon shows only while the
 * field has focus and holds text, and releasing a touch over it empties the field. The constructor
 * takes the right drawable set in XML, or a default resource if none is set. Every focus or text
 * change then recomputes whether the icon is shown. anim() shakes the field sideways.
 */
package cdv.liangping.mobilestation.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import cdv.liangping.mobilestation.R;

/**
 * 带清除按钮的输入框：有内容且有焦点时右侧显示清除图标，点击图标清空内容
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Index 2 is the right drawable. Bounds must be set here because setCompoundDrawables uses
		// the drawable's existing bounds as they are.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.edit_clear);
		}
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
				mClearDrawable.getIntrinsicHeight());
		updateClearIcon();
	}

	/**
	 * 输入框晃动的动画
	 */
	public void anim() {
		TranslateAnimation animation = new TranslateAnimation(0, 10, 0, 0);
		// CycleInterpolator(5) swings between 0 and 10 px five times within the 1000 ms.
		animation.setInterpolator(new CycleInterpolator(5));
		animation.setDuration(1000);
		startAnimation(animation);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP
				&& getCompoundDrawables()[2] != null) {
			int right = getWidth() - getPaddingRight();
			// The hit area spans the icon's width, measured inward from the right padding edge;
			// the vertical position is ignored.
			int left = right - mClearDrawable.getBounds().width();
			if (event.getX() >= left && event.getX() <= right) {
				// Clearing triggers onTextChanged, which hides the icon again.
				setText("");
			}
		}
		// The event still reaches the parent, so cursor and focus handling go on as usual.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClearIcon();
	}

	/**
	 * 有内容且有焦点时显示清除图标
	 */
	private void updateClearIcon() {
		if (mClearDrawable == null) {
			// 父类构造中设置文字时还未初始化
			return;
		}
		boolean visible = isFocused() && length() > 0;
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1],
				visible ? mClearDrawable : null, drawables[3]);
	}
}
