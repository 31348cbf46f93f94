/*
 * Overlay of three stacked images: the loading and scan images rotate together while the view is
 * attached. setStatusResultImage stops that rotation, clears both rotating images and puts the
 * result image on the bottom layer.
 */
package com.lorretec.clean.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorretec.appstore.R;

public class CleanStatusView extends RelativeLayout{

	private ImageView loadingImg = null; 
	private ImageView commonScanImg = null;
	private ImageView backGroundImg = null;
	public CleanStatusView(Context context) {
		// Delegates with null attributes; the layout inflation in the other constructor does not
		// read attrs.
		this(context, null);
	}

	public CleanStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.clean_status_layout, this, true);
		loadingImg = (ImageView)findViewById(R.id.loading_img);
		commonScanImg = (ImageView)findViewById(R.id.common_scan);
		backGroundImg = (ImageView)findViewById(R.id.bottom_img);
	}
	
	public void setProgressImageResource(int resId)
	{
		loadingImg.setImageResource(resId);
	}
	
	public void setBackgroundImageResource(int resId)
	{
		backGroundImg.setImageResource(resId);
	}
	
	public void setCommonScanImageResource(int resId)
	{
		commonScanImg.setImageResource(resId);
	}
	
	/**
	 * Rotation is stopped before the images are cleared. The result then goes on the bottom image,
	 * so only it stays visible.
	 */
	public void setStatusResultImage(int resId)
	{
		stopRotate();
		
		loadingImg.setImageDrawable(null);
		commonScanImg.setImageDrawable(null);
		setBackgroundImageResource(resId);
	}
	
	private void startRotate()
	{
		// A fresh Animation is loaded on each attach, and the same instance is started on both
		// images.
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
		LinearInterpolator lir = new LinearInterpolator(); 
		anim.setInterpolator(lir); 
		loadingImg.startAnimation(anim);
		commonScanImg.startAnimation(anim);
	}
	
	private void stopRotate()
	{
		loadingImg.clearAnimation();
		commonScanImg.clearAnimation();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startRotate();
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopRotate();
	}
}
