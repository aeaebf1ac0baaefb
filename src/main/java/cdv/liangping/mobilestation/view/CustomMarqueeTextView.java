/*
 * A text view that always reports itself focused, so a marquee ellipsize scrolls without holding
 * real focus.
 */
package cdv.liangping.mobilestation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯TextView：始终认为自己有焦点，使 ellipsize="marquee" 无需焦点即可滚动
 */
public class CustomMarqueeTextView extends TextView {

	public CustomMarqueeTextView(Context context) {
		super(context);
	}

	public CustomMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomMarqueeTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		// Only the answer to isFocused changes; real focus handling stays with the parent class.
		return true;
	}
}
