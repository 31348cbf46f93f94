/*
 * Wraps an image in a focusable panel that grows to 110% when it gains focus and snaps back when
 * it loses focus. While focused, it draws a nine-patch frame behind its children. It can also
 * paint a faded mirror copy of its own drawing cache just below its bounds. In onFinishInflate it
 * registers itself as its own focus and click listener and forwards both events to listeners set
 * through its own setters. The scale animations are built on the first layout; the reflection is
 * rebuilt from the drawing cache on image changes, focus changes and the first draw.
 */
package com.lorretec.appstore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorretec.appstore.R;
import com.lorretec.appstore.utils.BitmapUtil;

public class ScaleViewPanel
    extends RelativeLayout
    implements View.OnFocusChangeListener, View.OnClickListener
{

    private static final String TAG = "ScaleViewPanel";
    private static final float FAR = 12f;
    private OnFocusChangeListener mOnFocusChangeLisener;
    private Animation mEnlarger;
    private Animation mLessen;
    private boolean mInitial;
    private boolean mAttach;
    private ImageView mImage = null;  

    private boolean isNeedReflect = true;
    private Bitmap bmpReflected = null;
    
    private OnClickListener mOnClickListener;
    /**
     * The first draw sets this, so the draw path builds the reflection only once. It is not reset
     * on detach, so after reattaching the reflection returns only when an image setter or a focus
     * change rebuilds it.
     */
    boolean initDraw = false;

    /**** focus_selector ***/
    private NinePatchDrawable mSelector;
    private ImageView mImgSrc;

    public ScaleViewPanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Turning off child and padding clipping lets children draw past this panel's bounds and
        // padding.
        setClipToPadding(false);  
        setClipChildren(false);  
        
        // A ViewGroup skips onDraw by default; clearing this flag is what lets onDraw paint the
        // reflection.
        setWillNotDraw(false);
        /**** focus_selector ***/
        mSelector = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.focus_selector);
        init();

    }

    private void init()
    {
        // createReflectBmp mirrors the drawing cache, so caching must be on before the cache is
        // read.
        setDrawingCacheEnabled(true);
        setChildrenDrawingCacheEnabled(true);
        setChildrenDrawnWithCacheEnabled(true);
        buildDrawingCache(true);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if (!mAttach)
        {
            mAttach = true;
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        Log.d(TAG, "onDetachedFromWindow");
        if (bmpReflected != null)
        {
            bmpReflected.recycle();
            bmpReflected = null;
        }
    }

    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        if (!mInitial)
        {
            mInitial = true;
            mEnlarger = getScaleAnim(true);
            mLessen = getScaleAnim(false);

        }
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        mImage = ((ImageView)findViewById(R.id.image)); 
        mImgSrc = mImage;
        // Calling the superclass setters makes this panel the real listener; the overridden
        // setOnFocusChangeListener and setOnclickListener only store the callback it forwards to.
        // setOnClickListener is not overridden, so calling it replaces the panel as click handler
        // and forwarding stops.
        super.setOnFocusChangeListener(this);
        super.setOnClickListener(this);
    }

    public void setImageBitmap(Bitmap bmp)
    {
        if (bmp != null)
        {
            // mImgSrc is assigned from the inflated image view in onFinishInflate, so both image
            // setters need inflation to have finished before they are called.
            mImgSrc.setImageBitmap(bmp);
            if (isNeedReflect)
            {
                createReflectBmp();
                invalidate();
            }
        }
    }

    public void setImageResource(int resId)
    {

        // -1 is treated as no resource and ignored.
        if (resId != -1)
        {
            mImgSrc.setImageResource(resId);
            if (isNeedReflect)
            {
                createReflectBmp();
                invalidate();
            }
        }
    }

    public final ImageView getImageView()
    {
        return mImage;
    }

    public void setNeedReflect(boolean isNeed)
    {
        isNeedReflect = isNeed;
        invalidate();
    }

    public void setOnclickListener(OnClickListener listener)
    {
        this.mOnClickListener = listener;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener)
    {
        this.mOnFocusChangeLisener = listener;
    }

    @Override
    public void onClick(View v)
    {
        // The stored listener receives the panel itself as the clicked view.
        if (mOnClickListener != null)
            mOnClickListener.onClick(ScaleViewPanel.this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (isNeedReflect)
        {
            setDrawingCacheEnabled(true);
            createReflectBmp();
        }
        
        // Any exception from starting the animation is swallowed, so the forwarded focus callback
        // below still runs. mEnlarger and mLessen stay null until the first layout.
        try {
        	executeTo(hasFocus);
		} catch (Exception e) {
		}
        if (mOnFocusChangeLisener != null)
            mOnFocusChangeLisener.onFocusChange(v, hasFocus);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
    {
        
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    public void executeTo(boolean enlarger)
    {
        startAnimation(enlarger ? mEnlarger : mLessen);
    }

    

    private void createReflectBmp()
    {
        // The old reflection is recycled before it is replaced. The cache is destroyed afterwards
        // so the next call captures a fresh snapshot of how the panel looks.
        Bitmap bmp = getDrawingCache(true);
        if (bmp != null)
        {
            if (bmpReflected != null)
            {
                bmpReflected.recycle();
                bmpReflected = null;
            }
            bmpReflected = BitmapUtil.createReflectedByCreateImages(bmp,80);
            bmpReflected=BitmapUtil.setAlpha(bmpReflected, 25);
            destroyDrawingCache();
        }
    }

    

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (!initDraw && isNeedReflect)
        {
            initDraw = true;
            createReflectBmp();
        }
        if (bmpReflected != null && isNeedReflect)
        {
        	// The reflection is painted only when tag tag_second holds the string NeedReflect. It
        	// is stretched to the panel's width and placed from the bottom edge downward at its
        	// own height.
        	if(getTag(R.id.tag_second) != null && getTag(R.id.tag_second).equals("NeedReflect"))
        	canvas.drawBitmap(bmpReflected,
                null,
                new Rect(0,
                    getHeight(),
                    getWidth(),
                    getHeight() + bmpReflected.getHeight()), null);
        }

    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // The frame is drawn before super.dispatchDraw so children paint over it. Its bounds
        // extend outward by the nine-patch padding so the frame surrounds the content.
        if (hasFocus() && mSelector != null)
        {
            Rect padding = new Rect();
            mSelector.getPadding(padding);
            int my_top = 0;
            Object obj = getTag(R.id.tag_first);
            // The tag_first values need_cut_focus and need_second_cut_focus move the frame's top
            // edge down by 50 or 45 pixels. With a 9-pixel top padding, need_cut_focus gives a top
            // of 41.
            if(obj != null && obj.equals("need_cut_focus"))
            {
                my_top = 50;
            }
            if(obj != null && obj.equals("need_second_cut_focus"))
            {
                my_top = 45;
            }
            Rect focusRect = new Rect(-padding.left + 0, -padding.top + my_top, getWidth() + padding.right + 0, getHeight() + padding.bottom + 0);
            mSelector.setBounds(focusRect);
            mSelector.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * The pivot is the view's center, and fill-after keeps the end scale, so a focused panel stays
     * at 110% until the shrink runs. Enlarging lasts 175 ms; shrinking has zero duration and snaps
     * back at once.
     */
    private Animation getScaleAnim(boolean enlarger)
    {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        final float scale = 1f;
        final int offset = Math.round(FAR);
        float fromXS = 1.0f;
        float fromYS = 1.0f;
        float toXS = 1.0f;
        float toYS = 1.0f;
        int time = 0;
        if (enlarger)
        {
            fromXS = scale;
            fromYS = scale;
            toXS = scale + 0.1F;
            toYS = scale + 0.1F;
            time = 175;
        }
        else
        {
            fromXS = scale + 0.1F;
            fromYS = scale + 0.1F;
            toXS = scale;
            toYS = scale;
        }

        ScaleAnimation sa = new ScaleAnimation(fromXS, toXS, fromYS, toYS,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setFillAfter(true);
        sa.setDuration(time);
        return sa;
    }
	
	

}
