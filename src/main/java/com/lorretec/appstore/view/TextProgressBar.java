/*
 * Draws the platform bar first, then centres the percentage over it in white text sized to the
 * bar's height.
 */
package com.lorretec.appstore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar with its percentage written in the middle; the device list uses it
 * for the used space of a disk.
 */
public class TextProgressBar extends ProgressBar {

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer percentage, truncated: progress 33 of max 200 gives 16%; a max of 0 shows 0%
		// rather than dividing by zero.
		String text = (getMax() > 0 ? getProgress() * 100 / getMax() : 0) + "%";
		mTextPaint.setTextSize(getHeight() * 0.8f);
		// ascent is negative and descent positive, so subtracting half their sum moves the
		// baseline down until the glyphs sit centred vertically.
		float y = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
		canvas.drawText(text, getWidth() / 2f, y, mTextPaint);
	}
}
