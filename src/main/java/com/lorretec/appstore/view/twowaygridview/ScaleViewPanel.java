/*
 * A focusable tile layout that grows slightly when it gains focus and shrinks back when focus
 * leaves. While it or a descendant holds focus, it draws a nine-patch frame around itself. After
 * inflation it looks up its image and name children and registers itself as its own focus
 * listener. onFocusChange then starts the matching scale animation and forwards the event to the
 * listener kept by the overridden setOnFocusChangeListener. Clicks take the same route through
 * setOnclickListener and onClick, and both scale animations are built once, on the first layout.
 */
package com.lorretec.appstore.view.twowaygridview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.utils.ILog;

@SuppressLint("NewApi")
public class ScaleViewPanel extends RelativeLayout implements View.OnFocusChangeListener,View.OnClickListener{
	/**
	 * Shrink duration in milliseconds; getScaleAnim gives the grow animation 100 instead.
	 */
	private static final int ANIMATION_DURATION=50;
	private static final String TAG	= ScaleViewPanel.class.getSimpleName();
	/**
	 * Set on the first onLayout so the two animations are created only once.
	 */
	private	boolean	mInitial;								
	private	boolean	mAttach;								
	private	Animation mEnlarger, mLessen;					
	private	OnClickListener	mOnClickListener;				
	
	/**
	 * Holds the caller's focus listener; the panel itself stays the listener registered with the
	 * view system.
	 */
	private	OnFocusChangeListener mOnFocusChangeLisener; 	
	private ImageView mImgSrc=null;
	
	
	private ImageView mProxy=null;
	private boolean isNeedReflect=false;
	private Bitmap bmpReflected=null;
	boolean initDraw=false;
	/**
	 * Selects the alternative bottom inset for the focus frame in dispatchDraw.
	 */
	private boolean isRecommendApp=false;
	private NinePatchDrawable mSelector;
	private long mDownloadId;
	
	
	private TextView mName=null;
	
	public ScaleViewPanel(Context context, AttributeSet attr) {
		super(context, attr);
		// Children may draw into the padding and past their own bounds. setWillNotDraw(false) is
		// needed because a ViewGroup otherwise skips onDraw, where the reflection is first built.
		setClipToPadding(false);
		setClipChildren(false);
		setWillNotDraw(false);
		// The cast requires focus_selector_details to be a nine-patch, whose padding sizes the
		// frame in dispatchDraw.
		mSelector = (NinePatchDrawable) context.getResources().getDrawable(
				R.drawable.focus_selector_details);
		init();
	}
	
	public boolean isRecommendApp() {
		return isRecommendApp;
	}

	public void setRecommendApp(boolean isRecommendApp) {
		this.isRecommendApp = isRecommendApp;
	}

	private void init(){
		
		setDrawingCacheEnabled(true);
		setChildrenDrawingCacheEnabled(true);
		setChildrenDrawnWithCacheEnabled(true);
		buildDrawingCache(true);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!mAttach) {
			mAttach = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ILog.d(TAG, "onDetachedFromWindow");
		
		// Recycled and nulled together, so a null test on bmpReflected never reaches a recycled
		// bitmap.
		if(bmpReflected!=null){
			bmpReflected.recycle();
			bmpReflected=null;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Pivots are relative to the panel, so animations built once still center correctly if the
		// size changes later.
		if (!mInitial) {
			mInitial = true;
			mEnlarger = getScaleAnim(true);
			mLessen = getScaleAnim(false);
		}
	}

	@Override
	protected void onFinishInflate() {
		
		super.onFinishInflate();
		// The layout must contain an ImageView with id image, since the image setters use it
		// without a null check; the name view is optional.
		mImgSrc=(ImageView)this.findViewById(R.id.image);
		mName=(TextView)this.findViewById(R.id.name);
		if(mName!=null){
			mName.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		if(mProxy!=null)
			mProxy.setOnFocusChangeListener(this);
		// Must go to super: the override below only stores a listener, so this call is what
		// delivers the panel's own focus changes.
		super.setOnFocusChangeListener(this);
	}
	public void setName(String showText){
		if(mName!=null)
			mName.setText(showText);
	}
	public void setName(String showText,boolean isRedraw){
		if(mName!=null)
			mName.setText(showText);
		// Unlike the image setters, this rebuilds and redraws even when isNeedReflect is false.
		if(isRedraw){
			this.createReflectBmp();
			this.invalidate();
		}
	}
	public void setName(int showTextRes){
		// -1 stands for no text and leaves the current name unchanged.
		if(showTextRes!=-1){
			if(mName!=null)
				mName.setText(showTextRes);
		}		
	}
	public void setImageBitmap(Bitmap bmp){
		
		// A null bitmap is ignored and the previous image stays.
		if(bmp!=null){
			
			mImgSrc.setImageBitmap(bmp);
			if(isNeedReflect){
				this.createReflectBmp();			
				this.invalidate();
			}
		}
	}
	public void setImageResource(int resId){
		
		if(resId!=-1){
			mImgSrc.setImageResource(resId);
			if(isNeedReflect){
				this.createReflectBmp();
				this.invalidate();
			}
		}
	}
	public void drawReflect(){
		if(isNeedReflect){
			
			this.createReflectBmp();
			this.invalidate();
		}
	}
	
	public final ImageView getImageView(){
		return mImgSrc;
	}
	public ImageView getProxyView(){
		return mProxy;
	}
	public TextView getNameView(){
		return mName;
	}
	
	/**
	 * Only invalidates; onDraw builds the reflection on the first draw alone, so enabling it later
	 * also needs drawReflect.
	 */
	public void setNeedReflect(boolean isNeed){
		isNeedReflect=isNeed;
		invalidate();
	}
	public boolean getNeedReflect(){
		return isNeedReflect;
	}
	
	/**
	 * Registers the panel as the real click listener and keeps l for onClick, so l always receives
	 * the panel, not the child that was clicked.
	 */
	public void setOnclickListener(OnClickListener l) {
		mOnClickListener = l;
		setOnClickListener(this);
	}
	
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener l) {
		mOnFocusChangeLisener = l;
	}
	
	@Override
	public void onClick(View v) {
		if (mOnClickListener != null) {
			mOnClickListener.onClick(this);
		}
	}

	

	public void setNameVisible(boolean visible){
		if(mName!=null){
			if(visible){
				mName.setVisibility(View.VISIBLE);
			}else{
				mName.setVisibility(View.GONE);
			}
		}
	}
	

	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		ILog.d(TAG,"onFocusChange hasFocus=="+hasFocus);
		// A String tag No_Scale under R.id.not_scale turns scaling off, yet the listener is still
		// called; a tag of another type would throw at this cast.
		String mnofocus=(String)v.getTag(R.id.not_scale);
		if(!(mnofocus!=null&&mnofocus.equals("No_Scale"))){
			executeTo(hasFocus);
		}
		if (mOnFocusChangeLisener != null) {
			mOnFocusChangeLisener.onFocusChange(v, hasFocus);
		}

		if(hasFocus&&mProxy!=null){
			mProxy.setVisibility(View.VISIBLE);
			if(mName!=null){
			}
		}else{
			if(mProxy!=null)
				mProxy.setVisibility(View.INVISIBLE);
			if(mName!=null){
			}
		}
	}

	/**
	 * startAnimation replaces any running animation, and the shrink always begins at 1.02 wherever
	 * the grow had reached.
	 */
	public void executeTo(boolean enlarger) {
		startAnimation(enlarger ? mEnlarger : mLessen);
	}

	/**
	 * When no drawing cache is available this returns and leaves bmpReflected as it was; otherwise
	 * it recycles the old bmpReflected, then disables and destroys the cache.
	 */
	private void createReflectBmp(){
		this.setDrawingCacheEnabled(true);
		Bitmap bmp=this.getDrawingCache(true);
		if(bmp==null)
			return;
		if(bmpReflected!=null){
			bmpReflected.recycle();
			bmpReflected=null;
		}
		this.setDrawingCacheEnabled(false);
		this.destroyDrawingCache();
	
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		if(!initDraw&&isNeedReflect){
			initDraw=true;
			this.createReflectBmp();
		}

		if(bmpReflected==null||(!isNeedReflect))
			return;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		
		super.dispatchDraw(canvas);
		// hasFocus is also true when a descendant holds focus.
		if (this.hasFocus() ){
			if(mSelector != null){
				int sidding = getResources().getDimensionPixelOffset(R.dimen.scaleviewpanle_normal_adjust);
				int heightBootom = getResources().getDimensionPixelOffset(R.dimen.scaleviewpanle_normal_adjust);
				if (isRecommendApp) {
					 heightBootom = getResources().getDimensionPixelOffset(
							R.dimen.scaleviewpanle_details_recommend_bottom_adjust);
				}
				Rect mSrcRectTemp = new Rect();
				mSelector.getPadding(mSrcRectTemp);
				// The nine-patch padding pushes the frame outward and the insets pull it back:
				// padding 10, insets 4 and a 200 by 100 panel give bounds (-6, -6, 206, 106).
				Rect mSrcRectTemp2 = new Rect(-mSrcRectTemp.left + sidding,
						-mSrcRectTemp.top + sidding,
						getWidth() + mSrcRectTemp.right - sidding, getHeight()
								+ mSrcRectTemp.bottom - heightBootom); 
							
				mSelector.setBounds(mSrcRectTemp2);
				
				mSelector.draw(canvas);
				
			}
		}
		
	}
	
	private Animation getScaleAnim(boolean bEnlarger) {
		int width = this.getMeasuredWidth();
		int height = this.getMeasuredHeight();
		float scaleBegin, scaleEnd;
		int duration;
		// A 300 pixel wide panel grows to 306, about 3 pixels each side of the center pivot.
		if (bEnlarger) {
			scaleBegin = 1.0f;
			scaleEnd = 1.02f;
			duration = 100;
		} else {
			scaleBegin = 1.02f;
			scaleEnd = 1.0f;
			duration = ANIMATION_DURATION;
		}
		int pivotType = ScaleAnimation.RELATIVE_TO_SELF;
		float xpivot = 0.5f, ypivot = 0.5f;

		ScaleAnimation animation = new ScaleAnimation(scaleBegin, scaleEnd,
				scaleBegin, scaleEnd, pivotType, xpivot, pivotType, ypivot);
		// fillAfter keeps the end scale, so a focused panel stays at 1.02 until the shrink runs.
		animation.setFillAfter(true);
		animation.setDuration(duration);

		return animation;
	}

	
	public long getDownloadId() {
		return mDownloadId;
	}


	public void setDownloadId(long mDownloadId) {
		this.mDownloadId = mDownloadId;
	}
}
