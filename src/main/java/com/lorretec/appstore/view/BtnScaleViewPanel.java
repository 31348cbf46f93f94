/*
 * A focusable RelativeLayout that paints the btn_focus nine-patch as a frame over its children
 * while it has focus or is pressed. The frame is drawn after the children in dispatchDraw.
 * refreshDrawableState invalidates the view, so focus and press changes trigger that redraw.
 */
package com.lorretec.appstore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.lorretec.appstore.R;

public class BtnScaleViewPanel extends RelativeLayout {

    public BtnScaleViewPanel(Context context) {
        super(context);
        init(context);
    }

    public BtnScaleViewPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BtnScaleViewPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    /**
     * Reused on each draw to hold the selector bounds.
     */
    private Rect mSelectorRect = new Rect();
    protected NinePatchDrawable mSelector;
    private void init(Context context) {
        setFocusable(true);
        // The cast throws ClassCastException if btn_focus resolves to a drawable that isn't a
        // nine-patch.
        mSelector = (NinePatchDrawable)context.getResources().getDrawable(R.drawable.btn_focus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }




    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        final Rect drawables = mSelectorRect;

        int adjust = 10;
        int mNormalPaddingBottom = getPaddingBottom();
        // Checked after super.dispatchDraw, so the children always render and only the frame is
        // skipped.
        if (!(hasFocus() || isPressed()) || mSelector == null) {
            return;
        }
        Rect frameSelectorPadding = new Rect();
        mSelector.getPadding(frameSelectorPadding);

        // The frame grows out by the nine-patch padding, pulls in by adjust on every side, and its
        // bottom also loses the view's bottom padding; e.g. a 200 x 80 view with padding 12 on
        // each side and bottom padding 6 gives (-2, -2, 202, 76).
        Rect srcRect = new Rect(-frameSelectorPadding.left + adjust , -frameSelectorPadding.top + adjust, getWidth() + frameSelectorPadding.right - adjust,
                getHeight() + frameSelectorPadding.bottom - adjust - mNormalPaddingBottom);
        drawables.set(srcRect);
        mSelector.setBounds(mSelectorRect);
        mSelector.draw(canvas);

    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        // Without this, gaining or losing focus or press would not redraw, leaving a stale frame.
        invalidate();
    }

}
