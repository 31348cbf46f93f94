/*
 * Reads its shape and border from XML attributes once, in the constructor, then clips drawing to
 * the outline that outline() builds. draw clips the whole view, background included, only when
 * round_background is set. onDraw always clips the image content and then strokes the border after
 * the clip is removed. mPath and mRect are reused by every outline call, so a returned path is
 * valid only until the next call.
 */
package com.lorretec.appstore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorretec.appstore.R;

/**
 * An ImageView whose picture is cut to a rounded rectangle (corner_radius), or to an oval
 * (is_oval), with a border of border_width in border_color. With round_background the background
 * is cut too.
 */
public class RoundedImageView extends ImageView {

	private final float mCornerRadius;
	private final int mBorderWidth;
	private final boolean mRoundBackground;
	private final boolean mOval;
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Read into final fields, so the shape cannot change for the life of the view.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
		mCornerRadius = a.getDimension(R.styleable.RoundedImageView_corner_radius, 0);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.RoundedImageView_border_width, 0);
		mBorderPaint.setColor(a.getColor(R.styleable.RoundedImageView_border_color, Color.BLACK));
		mRoundBackground = a.getBoolean(R.styleable.RoundedImageView_round_background, false);
		mOval = a.getBoolean(R.styleable.RoundedImageView_is_oval, false);
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	/**
	 * The drawable the view shows.
	 */
	public Drawable getmDrawable() {
		return getDrawable();
	}

	/**
	 * Insets the outline on every side. Inset 0 gives the view's full bounds; half the border
	 * width puts the stroke's centre line there, so the whole stroke stays inside the view.
	 */
	private Path outline(float inset) {
		mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
		mPath.reset();
		if (mOval) {
			mPath.addOval(mRect, Path.Direction.CW);
		} else {
			mPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		}
		return mPath;
	}

	@Override
	public void draw(Canvas canvas) {
		if (!mRoundBackground) {
			super.draw(canvas);
			return;
		}
		int saved = canvas.save();
		// The save and restore pair keeps this clip from applying to anything drawn after the
		// view.
		canvas.clipPath(outline(0));
		super.draw(canvas);
		canvas.restoreToCount(saved);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int saved = canvas.save();
		canvas.clipPath(outline(0));
		super.onDraw(canvas);
		// Restored before the border is drawn so the stroke is not cut by the content clip.
		canvas.restoreToCount(saved);
		if (mBorderWidth > 0) {
			// Example: a 4 px border on a 100x100 view gives a path from 2 to 98, so the stroke
			// covers 0-4 and 96-100.
			canvas.drawPath(outline(mBorderWidth / 2f), mBorderPaint);
		}
	}
}
