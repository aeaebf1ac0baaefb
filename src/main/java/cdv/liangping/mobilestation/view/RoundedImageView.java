/*
 * Draws the image view's content clipped to a rounded rectangle or an oval, then strokes the same
 * shape as a border. The constructor reads the corner radius, border width, border color and oval
 * flag from styled attributes. onDraw builds the clip with two offscreen layers. The shape is
 * drawn into the first layer. The image is drawn into a second layer whose SRC_IN mode keeps only
 * the pixels that lie over the shape.
 */
package cdv.liangping.mobilestation.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cdv.liangping.mobilestation.R;

/**
 * 圆角/圆形ImageView：图片按圆角矩形或椭圆裁剪，可带描边
 * (属性 riv_corner_radius, riv_border_width, riv_border_color, riv_oval)
 */
public class RoundedImageView extends ImageView {

	private float mCornerRadius;
	private float mBorderWidth;
	private int mBorderColor = Color.BLACK;
	private boolean mOval;

	private final Paint mShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Used only as the second layer's paint, to carry the SRC_IN transfer mode.
	 */
	private final Paint mImagePaint = new Paint();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RoundedImageView, defStyle, 0);
		mCornerRadius = a.getDimensionPixelSize(
				R.styleable.RoundedImageView_riv_corner_radius, 0);
		mBorderWidth = a.getDimensionPixelSize(
				R.styleable.RoundedImageView_riv_border_width, 0);
		mBorderColor = a.getColor(
				R.styleable.RoundedImageView_riv_border_color, Color.BLACK);
		mOval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
		a.recycle();

		mImagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
		mBorderPaint.setColor(mBorderColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// With no drawable or a zero size nothing is drawn, not even the border.
		if (getDrawable() == null || width == 0 || height == 0) {
			return;
		}
		// The stroke is centred on the path, so the shape is inset by half the border. Example: a
		// 4 px border on a 100 px view gives a rect from 2 to 98, and the stroke covers 0 to 100.
		float inset = mBorderWidth / 2;
		mRect.set(inset, inset, width - inset, height - inset);

		// 先画出形状，再把图片以 SRC_IN 合成上去，只保留形状内的部分
		int saveCount = canvas.saveLayer(0, 0, width, height, null);
		drawShape(canvas, mShapePaint);
		// When this layer is restored, its content is composited onto the shape layer with SRC_IN.
		canvas.saveLayer(0, 0, width, height, mImagePaint);
		super.onDraw(canvas);
		// Restores both layers at once: the image merges into the shape, then the result lands on
		// the canvas.
		canvas.restoreToCount(saveCount);

		if (mBorderWidth > 0) {
			// The border is drawn after the restore, directly on the canvas, so the clip does not
			// cut it.
			drawShape(canvas, mBorderPaint);
		}
	}

	private void drawShape(Canvas canvas, Paint paint) {
		if (mOval) {
			canvas.drawOval(mRect, paint);
		} else {
			canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, paint);
		}
	}
}
