/*
 * Draws a circular progress overlay with two layers. A translucent black mask covers the whole
 * view and has a clear circle cut in its center. Above it, a more opaque black pie wedge grows
 * clockwise from twelve o'clock as progress rises. Nothing is drawn while progress is zero. The
 * object's lock guards progress and the maximum, and setProgress redraws through postInvalidate,
 * so progress can be updated off the UI thread.
 */
package com.lorretec.appstore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorretec.appstore.R;

public class MyProgressBar extends View {

	Paint paint;
	
    /**
     * Alpha of the pie wedge, from 0 to 255; the default 192 is more opaque than the mask's 128.
     */
    private int mProgressAlpha = 192;

	private int mBackgroundAlpha = 128;

	private int mTransparentRadius = getResources().getDimensionPixelOffset(R.dimen.my_progress_bar_mTransparentRadius);

	private int mProgressRadius = getResources().getDimensionPixelOffset(R.dimen.my_progress_bar_mProgressRadius);;

    //当前进度
    private int curProgress = 0;

    //默认最大进度
    private int maxProgress = 100;

	
	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getmAlpha() {
		return mProgressAlpha;
	}

	public void setmAlpha(int alpha) {
		this.mProgressAlpha = alpha;
	}

	public void setmProgressRadius(int radius) {
		this.mProgressRadius = radius;
	}
	
	public int getmProgressRadius() {
		return this.mProgressRadius;
	}

	public void setmTransparentRadius(int radius) {
		this.mTransparentRadius = radius;
	}
	
	public int getmmTransparentRadius() {
		return this.mTransparentRadius;
	}


    public synchronized int getProgress() {

        return curProgress;
    }


    /**
     * Negative values throw. Values above the maximum are clamped to it, so with max 100 a call
     * with 150 stores 100.
     */
    public synchronized void setProgress(int progress) {

        if (progress < 0) {

            throw new IllegalArgumentException("progress not less than 0");
        }

        if (progress > maxProgress) {

            progress = maxProgress;
        }

        if (progress <= maxProgress) {

            this.curProgress = progress;

            postInvalidate();

        }

    }

    public synchronized int getMax() {

        return maxProgress;
    }

    /**
     * Only negatives are rejected; the stored progress is not clamped again against the new
     * maximum.
     */
    public synchronized void setMax(int max) {

        if (max < 0) {

            throw new IllegalArgumentException("max not less than 0");
        }

        this.maxProgress = max;

    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(curProgress > 0)
		{
			Paint maskPaint = new Paint();
			maskPaint.setAntiAlias(true);
			
			
			final int viewWidth = getWidth();
			final int viewHeight = getHeight();
			
			if (viewWidth <= 0 || viewHeight <= 0)
			{
				return;
			}
			
			Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
			Canvas maskCanvas = new Canvas(bitmap);
			
			maskPaint.setAlpha(mBackgroundAlpha);
			maskCanvas.drawRect(0, 0, viewWidth, viewHeight, maskPaint);
			
			// SRC_IN with alpha 0 turns the circle's pixels fully transparent, punching a clear
			// hole of mTransparentRadius in the mask.
			maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			maskPaint.setAlpha(0);
			maskPaint.setStyle(Paint.Style.FILL);
			maskCanvas.drawCircle(viewWidth/2, viewHeight/2, mTransparentRadius, maskPaint);
			
			Paint arcPaint = new Paint();
			arcPaint.setAntiAlias(true);
			canvas.drawBitmap(bitmap, 0, 0, arcPaint);
			
			arcPaint.setStyle(Paint.Style.FILL);
			arcPaint.setAlpha(mProgressAlpha);
			
			RectF oval=new RectF(viewWidth/2-mProgressRadius,viewHeight/2-mProgressRadius,viewWidth/2+mProgressRadius, viewHeight/2+mProgressRadius); // 用于定义的圆弧的形状和大小的界限
			// The sweep is progress*360/max in integer math, starting at -90 degrees (the top) and
			// running clockwise. With progress 25 of 100 it sweeps 90 degrees, a quarter pie
			// closed to the center.
			canvas.drawArc(oval, -90, curProgress*360/maxProgress, true, arcPaint);  
			
		}
		
	}

	
}
