/*
 * A focusable RelativeLayout tile that grows slightly when it gains focus and shrinks back when it
 * loses it. It draws a nine-patch focus frame around itself while focused and, when tagged for it,
 * a reflection made from a one-time snapshot of itself. Child views are found in onFinishInflate,
 * the scale animations are built on the first layout, and executeTo does nothing before that
 * layout. Clicks are forwarded to a listener set through setOnclickListener, and focus changes are
 * chained to an optional second listener. Getters and setters expose the image, name, progress
 * bars and install animation to the code that fills the tile.
 */
package com.lorretec.appstore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.utils.BitmapUtil;

public class LongPageScaleViewPanel extends RelativeLayout implements
		View.OnClickListener, View.OnFocusChangeListener {
	private static final String TAG = "LongPageScaleViewPanel";
	/**
	 * Grow and shrink animations, created once in onLayout; both stay null until the first layout.
	 */
	private Animation mEnlarger, mLessen;
	private RoundedImageView mImage;
	private ImageView mTopImg = null;
	private TextView mName;
	private boolean mInitial;
	private boolean mAttach;
	private OnClickListener mOnClickListener;
	NinePatchDrawable mSelector;
	private View mShadowPlate;
	/**
	 * Snapshot of the panel used as the reflection source; it is created only once, so later
	 * content changes do not appear in the reflection.
	 */
	private Bitmap mCaheBitmap;
	private OnFocusChangeListener mOnFocusChangeLisener;
	private ImageView mIconImage;
	private LinearLayout mLayout;
	private TextView instructionTextView;
	private Context context;

	public OnFocusChangeListener getmOnFocusChangeLisener() {
		return mOnFocusChangeLisener;
	}

	public void setmOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
		this.mOnFocusChangeLisener = onFocusChangeListener;
	}

	public Bitmap getmCaheBitmap() {
		return mCaheBitmap;
	}

	public void setmCaheBitmap(Bitmap mCaheBitmap) {
		this.mCaheBitmap = mCaheBitmap;
	}

	public LongPageScaleViewPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Turns off clipping of children to this panel's bounds and padding.
		setClipToPadding(false);
		setClipChildren(false);
		// The panel is its own focus listener; an external one is added through
		// setmOnFocusChangeListener, not by replacing this.
		setOnFocusChangeListener(this);
		mSelector = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.focus_selector);
	}

	public ImageView getmTopImg() {
		return mTopImg;
	}

	private MyProgressBar mRoundDownloadProgress = null;
	private ProgressBar mRoundInstallProgress = null;
	private ImageView mInstallProgress = null;

	public MyProgressBar getmRoundDownloadProgress() {
		return mRoundDownloadProgress;
	}
	public ProgressBar getmRoundInstallProgress() {
		return mRoundInstallProgress;
	}
	public ImageView getmInstallProgress() {
		return mInstallProgress;
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!mAttach) {
			mAttach = true;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The guard builds the animations only on the first layout pass, so every focus change
		// reuses the same two instances.
		if (!mInitial) {
			mInitial = true;
			mEnlarger = getScaleAnim(true);
			mLessen = getScaleAnim(false);
		}
		if ("reflection".equals(getTag(R.id.tag_first_need_reflection))) {
			// 首次布局时把自身绘制到缓存位图，供倒影使用
			if(mCaheBitmap == null){
				// The snapshot size comes from the reflection dimensions, not from the panel's
				// measured size, and draw() renders the panel into it once.
				setmCaheBitmap(Bitmap.createBitmap(
						getResources().getDimensionPixelOffset(R.dimen.longpagescaleviewpanel_reflection_layout_width),
						getResources().getDimensionPixelOffset(R.dimen.longpagescaleviewpanel_reflection_layout_hight),
						Bitmap.Config.ARGB_8888));
				draw(new Canvas(getmCaheBitmap()));
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTopImg = (ImageView) findViewById(R.id.second_top_image);
		mImage = (RoundedImageView) findViewById(R.id.two_way_image);
		mIconImage = (ImageView) findViewById(R.id.icon_image);
		mProgress = (ProgressBar) findViewById(R.id.progress_download);
		mRoundInstallProgress = (ProgressBar) findViewById(R.id.progress_installing_c);
		mRoundDownloadProgress = (MyProgressBar) findViewById(R.id.progress_download_c);
		mInstallProgress = (ImageView) findViewById(R.id.install_progress);
		mShadowPlate = findViewById(R.id.shadow_plate);
		// The install animation is the background of install_progress, so
		// setInstallProgressVisible relies on that background being an AnimationDrawable.
		if (mInstallProgress != null) {
			aDrawable = (AnimationDrawable) mInstallProgress.getBackground();
		}
		if (mProgress != null) {
			// The download bar works in percent, matching the 0–100 values that setProgress
			// computes.
			mProgress.setMax(100);
		}
		mName = (TextView) findViewById(R.id.name);
		mLayout = (LinearLayout) findViewById(R.id.appinfo_layout);
	}

	/**
	 * Stores the caller's listener and registers this panel as the real click listener, so onClick
	 * can pass the panel itself rather than the clicked view.
	 */
	public void setOnclickListener(OnClickListener onClickListener) {
		mOnClickListener = onClickListener;
		setOnClickListener(this);
	}

	public void onClick(View v) {
		if (mOnClickListener != null)
			mOnClickListener.onClick(this);
	}

	public Bitmap getIconBitmap() {

		return BitmapUtil.drawableToBitmap2(mImage.getDrawable());
	}

	public void setTopImgVisibility(int parm) {
		mTopImg.setVisibility(parm);
	}

	public void setMtopImgPic(int resid) {
		mTopImg.setBackgroundResource(resid);
	}

	/**
	 * 说明文字显示与隐藏
	 * 
	 * @param visibility
	 *            (VISIBLE,GONE,INVISIBLE)
	 */
	public void setStructionVisibility(int visibility) {
		if (instructionTextView != null) {
			instructionTextView.setVisibility(visibility);
		}

	}

	public void setStructionText(int structurestr) {
		if (instructionTextView != null) {
			instructionTextView.setText(structurestr);
		}
	}

	private Animation getScaleAnim(boolean enlarger) {
		float from;
		float to;
		int duration;
		if (enlarger) {
			from = 1.0F;
			to = 1.03F;
			duration = 100;
		} else {
			from = 1.03F;
			to = 1.0F;
			duration = 80;
		}
		// A pivot type of 1 is Animation.RELATIVE_TO_SELF with 0.5, so the scale is centered;
		// growing goes from 1.0 to 1.03 over 100 ms and shrinking back takes 80 ms.
		Animation anim = new ScaleAnimation(from, to, from, to, 1, 0.5F, 1, 0.5F);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Only the shrink animation clears itself when it ends, so the panel is left with
				// no animation at normal size; the grow animation stays applied.
				if (!enlarger) {
					LongPageScaleViewPanel.this.clearAnimation();
				}
			}

		});
		// Fill-after holds the 1.03 scale while the panel keeps focus.
		anim.setFillAfter(true);
		anim.setDuration(duration);
		return anim;
	}

	public void executeTo(boolean enlarger) {
		if (mEnlarger != null && mLessen != null)
			startAnimation(enlarger ? mEnlarger : mLessen);
	}

	private ProgressBar mProgress = null;

	public void setProgressMax(int max) {
		if (mProgress != null) {
			mProgress.setMax(max);
		}

	}

	/**
	 * Resets the maximum to 100, overriding any value from setProgressMax, and computes the
	 * percentage in long arithmetic; for example, 512 of 2048 bytes gives 25. A size of 0 leaves
	 * the previous progress in place.
	 */
	public void setProgress(long downloadSize, long size) {
		if (mProgress != null) {
			mProgress.setMax(100);
			if (size != 0)
				mProgress.setProgress((int) (100 * downloadSize / size));
		}
	}

	private AnimationDrawable aDrawable = null;

	public void setProgressVisible(int visible) {
		if (mProgress != null) {
			mProgress.setVisibility(visible);
		}
	}

	public void setTextLayout(int visible) {
		if (mLayout != null) {
			mLayout.setVisibility(visible);
		}
	}

	public void setInstallProgressVisible(int visible) {
		if (mInstallProgress != null) {
			// VISIBLE starts the animation and GONE stops it, while INVISIBLE only hides the view
			// and leaves the animation running.
			if (visible == VISIBLE) {
				aDrawable.start();
			} else if (visible == GONE) {
				aDrawable.stop();
			}
			mInstallProgress.setVisibility(visible);
		}
	}

	public void setShadowPlateVisible(int visibillity) {
		if (mShadowPlate != null) {
			mShadowPlate.setVisibility(visibillity);
		}
	}

	public ImageView getImgTopView() {
		return mTopImg;
	}

	public View getShadowPlate() {
		return mShadowPlate;
	}

	public void setImageResource(int resId) {
		// The value -1 is treated as "no image" and keeps the current one.
		if (resId != -1)
			mImage.setImageResource(resId);
	}

	public final RoundedImageView getImageView() {
		return mImage;
	}

	public final ImageView getIconImageView() {
		return mIconImage;
	}

	public final TextView getNameView() {
		return mName;
	}

	public void setMargueeTextSize(int size) {
		if (mName != null)
			mName.setTextSize(size);
	}

	private boolean mshowName = false;

	public void setText(String string) {
		if (mName != null)
			mName.setText(string);
	}

	public boolean isMshowName() {
		return mshowName;
	}

	public void setMshowName(boolean mshowName) {
		this.mshowName = mshowName;
	}

	private boolean isFirstClick = true;

	public boolean isFirstClick() {
		return isFirstClick;
	}

	public void setFirstClick(boolean isFirstClick) {
		this.isFirstClick = isFirstClick;
	}

	public ProgressBar getmProgress() {
		return mProgress;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 获得焦点时在外围绘制焦点框
		if (hasFocus() && mSelector != null) {
			Log.d("LongPageScaleViewPanel", "dispatchDraw");
			// The frame is drawn after the children so that it lies on top of them, and it is
			// pushed outward by the nine-patch padding; for example, padding of 10 on a 200x100
			// panel gives the rect (-10,-10,210,110).
			Rect padding = new Rect();
			mSelector.getPadding(padding);
			Rect focusRect = new Rect(0 + -padding.left,
					0 + -padding.top,
					0 + getWidth() + padding.right,
					0 + getHeight() + padding.bottom);
			mSelectorRect.set(focusRect);
			mSelector.setBounds(mSelectorRect);
			mSelector.draw(canvas);
		}
	}

	/**
	 * A rect reused across draws for the frame bounds.
	 */
	Rect mSelectorRect = new Rect();

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The reflection is drawn only after onLayout has produced the snapshot for a panel tagged
		// "reflection".
		if ("reflection".equals(getTag(R.id.tag_first_need_reflection)) 
				&& mCaheBitmap != null) {
			// A new reflected bitmap is built on every draw, then alpha 20 is applied through
			// BitmapUtil before it is drawn at x 0 and at the vertical offset from the start_x
			// dimension.
			Bitmap bm = BitmapUtil.createReflectedByCreateImages(mCaheBitmap, 
					getResources().getDimensionPixelOffset(R.dimen.longpagescaleviewpanel_reflection_height));
			canvas.drawBitmap(BitmapUtil.setAlpha(bm, 20), 0, 
					getResources().getDimensionPixelOffset(R.dimen.longpagescaleviewpanel_reflection_start_x), null);

		}
	}

	@Override
	public View focusSearch(View focused, int direction) {
		View v = super.focusSearch(focused, direction);

		Log.d("LongPageScaleViewPanel", "focusSearch nextFocused :   " + v);
		return v;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Tagging the view "No_Scale" under not_scale skips the grow and shrink, but the chained
		// listener below is still notified.
		String notScale = (String) v.getTag(R.id.not_scale);
		if (notScale == null || !notScale.equals("No_Scale")) {
			executeTo(hasFocus);
		}
		if (mOnFocusChangeLisener != null) {
			mOnFocusChangeLisener.onFocusChange(v, hasFocus);
		}
	}
}
