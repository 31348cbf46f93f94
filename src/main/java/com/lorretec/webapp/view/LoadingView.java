/*
 * Loading overlay inflated from XML. onFinishInflate binds the percent text, the spinner image and
 * the prompt text by id, so every other method relies on the layout providing those three
 * children. The spinner rotates while the view is attached to a window and is cleared on detach.
 * showPercent writes a styled percentage and makes its text visible, and the prompt methods show a
 * resource string or hide the prompt.
 */
package com.lorretec.webapp.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretec.appstore.R;

public class LoadingView extends RelativeLayout {
    private TextView mPercent;
    
    private ImageView mLoading;
    private TextView  mPrompt;
    
    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void initView() {
        
    }
    
    /**
     * Values outside 0 to 100 are ignored. For 42 the text is "42%" with the percent sign at index
     * 2, so the digits get a span over [0,2) and the sign one over [2,3), both sized by
     * i_percent_size, and the sign is also bold.
     */
    public void showPercent(int percent) {
        if (percent>=0&&percent <=100) {
        String str= String.format("%1$d%%", percent);
        SpannableString ss = new SpannableString(str);
        int enter = str.indexOf("%");
        if (enter!=-1) {
            int end = str.length();
            int size  = getContext().getResources().getDimensionPixelSize(R.dimen.i_percent_size);
            ss.setSpan(new AbsoluteSizeSpan(size),0, enter,Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(size),enter, end,Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.BOLD),enter,end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        
        int visible = mPercent.getVisibility();
        if (visible != View.VISIBLE) {
            mPercent.setVisibility(View.VISIBLE);
        }
        mPercent.setText(ss);
      }
   }

    @Override
    protected void onFinishInflate() {
        mPercent =(TextView) findViewById(R.id.percent);
        
        mLoading =(ImageView) findViewById(R.id.progress);
        mPrompt =(TextView) findViewById(R.id.promt);
        
        // The prompt starts visible as soon as the children are bound.
        mPrompt.setVisibility(View.VISIBLE);
    }
    
    public void showNetworkBadPrompt(int resid) {
        // Zero clears the text instead of calling setText(int), which would fail to find a
        // resource with id 0.
        if (resid == 0) {
            mPrompt.setText("");
        }else {
            mPrompt.setText(resid);
        }
        int visible = mPrompt.getVisibility();
        if (visible != View.VISIBLE) {
            mPrompt.setVisibility(View.VISIBLE);
        }
    }
    
    public void hideNetworkBadPrompt() {
        // INVISIBLE rather than GONE keeps the prompt's space in the layout, so the other children
        // do not move.
        mPrompt.setVisibility(View.INVISIBLE);
    }
    
    private void startRotate() {
        // The animation is loaded fresh on each start and applied to the spinner image.
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
        mLoading.startAnimation(anim);
    }
    
    private void stopRotate() {
        mLoading.clearAnimation();
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Start and stop follow window attachment, so the animation does not keep running on a
        // detached view.
        startRotate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRotate();
    }
    
}
