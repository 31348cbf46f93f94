/*
 * A ViewGroup that stacks its visible children in one vertical column at the left padding,
 * separated by mHSpacing pixels. onMeasure measures each visible child from its layout params and
 * reports a width equal to the sum of the child widths plus one spacing per child. The height
 * comes from the parent's spec, and onLayout then places the children using their measured sizes.
 */
package com.lorretec.appstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ButtonGridViewLayout extends ViewGroup {
    private static final String TAG = "ButtonGridViewLayout";

    public ButtonGridViewLayout(Context context) {
        super(context);
    }

    public ButtonGridViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor enables custom drawing order; with no getChildDrawingOrder
        // override, children keep index order.
        setChildrenDrawingOrderEnabled(true);
    }

    public ButtonGridViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Default gap of 15 px; setSpacing does not request a new layout, so a changed value shows on
     * the next measure and layout pass.
     */
    private int mHSpacing = 15 ;
    public void setSpacing(int px) {
        mHSpacing = px;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        // Row bounds
        int top = getPaddingTop();
        int left = getPaddingLeft();
        // E.g. paddingTop 5, visible heights 40 and 50 and spacing 15 put the tops at 5 and 60;
        // GONE children take no space and add no gap.
        for(int i = 0; i < count; i++){
            View child = getChildAt(i);
            if(child.getVisibility() != View.GONE){
                int height = child.getMeasuredHeight();
                int width = child.getMeasuredWidth();
                // The l, t, r, b arguments are not used; positions are relative to this view's
                // padding.
                child.layout(left, top, left + width, top + height);
                top += height + mHSpacing;
            }
        }
    }

    /**
     * The first argument is the size and the second the mode, as MeasureSpec.makeMeasureSpec
     * expects.
     */
    private int makeMeasureSpec(int devSpec, int devSize) {
        int innerSpec = MeasureSpec.makeMeasureSpec(devSpec, devSize);
        return innerSpec;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeigth = MeasureSpec.getSize(heightMeasureSpec);
        int desirWidth = 0;
        int childCount = getChildCount();
        for (int i = 0;i < childCount;i++){
            View childView = getChildAt(i);
            if(childView!=null && childView.getVisibility() !=GONE ){
                // A size of 0, or a negative value other than MATCH_PARENT or WRAP_CONTENT,
                // matches no branch, so the spec stays 0, which is UNSPECIFIED mode with size 0.
                int widthSpec = 0;
                int heightSpec = 0;
                ViewGroup.LayoutParams lp = childView.getLayoutParams();
                if (lp.width>0){
                    widthSpec = makeMeasureSpec(lp.width,MeasureSpec.EXACTLY);
                }else if (lp.width==LayoutParams.MATCH_PARENT){
                    // Children get the full spec size, without this view's padding subtracted.
                    widthSpec = makeMeasureSpec(measureWidth ,MeasureSpec.EXACTLY);
                }else if (lp.width==LayoutParams.WRAP_CONTENT ){
                    widthSpec = makeMeasureSpec(measureWidth ,MeasureSpec.AT_MOST);
                }
                if (lp.height>0){
                    heightSpec = makeMeasureSpec(lp.height,MeasureSpec.EXACTLY);
                }else if (lp.height==LayoutParams.MATCH_PARENT){
                    heightSpec = makeMeasureSpec(measureHeigth ,MeasureSpec.EXACTLY);
                }else if (lp.height==LayoutParams.WRAP_CONTENT){
                    heightSpec = makeMeasureSpec(measureHeigth ,MeasureSpec.AT_MOST);

                }
                childView.measure(widthSpec,heightSpec);
                // E.g. widths 100 and 120 with spacing 15 sum to 250, trailing gap included;
                // resolveSize then caps this at an AT_MOST limit of 200, or uses an EXACTLY size
                // as given.
                desirWidth += childView.getMeasuredWidth() + mHSpacing;
            }
        }

        setMeasuredDimension(resolveSize(desirWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec), resolveSize(measureHeigth, heightMeasureSpec));
    }
}
