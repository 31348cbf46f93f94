/*
 * Lets a user rate an app from one to five stars on a screen driven by focus and clicks, such as
 * from a remote's directional keys. The app id and package name come in through the launching
 * intent. Moving focus onto a star fills that star and every star to its left and changes the
 * prompt text. Clicking a star records that score and passes it, with the id and package name, to
 * AppScoreService. After a click the screen shows a closing prompt and finishes itself two seconds
 * later; once a connected submission sets mCanClick, both listeners stop changing the stars.
 */
package com.lorretec.appstore.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.service.AppScoreService;
import com.lorretec.appstore.utils.ToastUtil;
import com.lorretec.appstore.download.aidl.utils.Tools;

public class AppScoreActivity extends BaseTaskActivity {
	private String TAG = "AppScoreActivity";
	private TextView mTextPrompt;
	private ImageView mAppSocreone;
	private ImageView mAppSocretwo;
	private ImageView mAppSocrethree;
	private ImageView mAppSocrefour;
	private ImageView mAppSocrefive;
	/**
	 * Holds the chosen score as a string from "1" to "5", set by the click listener just before
	 * submission.
	 */
	private String mAppScore;
	private String mAppId;
	private String mPackageName;
	private static Context mContext;
	/**
	 * Starts false, and submintDeviceInfo sets it true only when the network is connected and the
	 * service is started. It is never reset, so each instance of this screen starts the service at
	 * most once.
	 */
	private boolean mCanClick = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_app_score);
		Intent intent = getIntent();
		// Both extras are read with getSerializableExtra and cast, so they must be strings; a
		// missing extra gives null, which is passed on to the service unchanged.
		mAppId = (String) intent.getSerializableExtra("appid");
		mPackageName = (String) intent.getSerializableExtra("packagename");
		mContext = this;
		init();
	}

	private void init() {
		mTextPrompt = (TextView) findViewById(R.id.text_appscore_prompt);
		mAppSocreone = (ImageView) findViewById(R.id.btn_score_one);
		mAppSocretwo = (ImageView) findViewById(R.id.btn_score_two);
		mAppSocrethree = (ImageView) findViewById(R.id.btn_score_three);
		mAppSocrefour = (ImageView) findViewById(R.id.btn_score_four);
		mAppSocrefive = (ImageView) findViewById(R.id.btn_score_five);
		// Colors characters 1 to 3 and 10 to 12 of the first prompt (span ends are exclusive), so
		// that string resource must be at least 13 characters long or setSpan throws.
		SpannableStringBuilder style = new SpannableStringBuilder(getResources().getString(R.string.app_my_score_first_toast));
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.appscore_color)),1, 4,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// EXCLUSIVE_INCLUSIVE would also color text inserted at the span's end, but nothing is
		// inserted into this builder afterwards.
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.appscore_color)),10,13,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mTextPrompt.setText(style);
		// Focus is requested before the focus listeners below are attached, so no listener fires
		// here and the colored first prompt stays until the user moves focus.
		mAppSocrefive.requestFocus();

		mAppSocreone.setOnClickListener(mOnclickListeners);
		mAppSocretwo.setOnClickListener(mOnclickListeners);
		mAppSocrethree.setOnClickListener(mOnclickListeners);
		mAppSocrefour.setOnClickListener(mOnclickListeners);
		mAppSocrefive.setOnClickListener(mOnclickListeners);
		mAppSocreone.setOnFocusChangeListener(mFocusChangeListeners);
		mAppSocretwo.setOnFocusChangeListener(mFocusChangeListeners);
		mAppSocrethree.setOnFocusChangeListener(mFocusChangeListeners);
		mAppSocrefour.setOnFocusChangeListener(mFocusChangeListeners);
		mAppSocrefive.setOnFocusChangeListener(mFocusChangeListeners);
	}

	/**
	 * Previews a rating while the user moves across the stars: the focused star and all stars left
	 * of it get image_score_big, the rest image_score_big_bg, and the prompt changes to match.
	 */
	View.OnFocusChangeListener mFocusChangeListeners = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only gaining focus repaints, so the row always shows the last focused star; losing
			// focus is ignored.
			if (hasFocus) {
				switch (v.getId()) {
				case R.id.btn_score_one:
					if (!mCanClick) {
						mAppSocreone.setImageDrawable(getResources().getDrawable(R.drawable.image_score_big));
						mAppSocretwo.setImageDrawable(getResources().getDrawable(R.drawable.image_score_big_bg));
						mAppSocrethree.setImageDrawable(getResources().getDrawable(R.drawable.image_score_big_bg));
						mAppSocrefour.setImageDrawable(getResources().getDrawable(R.drawable.image_score_big_bg));
						mAppSocrefive.setImageDrawable(getResources().getDrawable(R.drawable.image_score_big_bg));
						mTextPrompt.setText(getResources().getString(R.string.app_my_score_one_toast));
					}

					break;
				case R.id.btn_score_two:
					if (!mCanClick) {
						mAppSocreone.setImageDrawable(getResources().getDrawable(R.drawable.image_score_big));
						mAppSocretwo.setImageDrawable(getResources().getDrawable(R.drawable.image_score_big));
						mAppSocrethree.setImageDrawable(getResources().getDrawable(R.drawable.image_score_big_bg));
						mAppSocrefour.setImageDrawable(getResources().getDrawable(R.drawable.image_score_big_bg));
						mAppSocrefive.setImageDrawable(getResources().getDrawable(R.drawable.image_score_big_bg));
						mTextPrompt.setText(getResources().getString(R.string.app_my_score_two_toast));
					}

					break;
				// Example: focus on star three fills stars one to three, empties four and five,
				// and shows the three-star prompt.
				case R.id.btn_score_three:
					if (!mCanClick) {
						mAppSocreone.setImageDrawable(getResources().getDrawable(R.drawable.image_score_big));
						mAppSocretwo.setImageDrawable(getResources().getDrawable(R.drawable.image_score_big));
						mAppSocrethree.setImageDrawable(getResources().getDrawable(R.drawable.image_score_big));
						mAppSocrefour.setImageDrawable(getResources().getDrawable(R.drawable.image_score_big_bg));
						mAppSocrefive.setImageDrawable(getResources().getDrawable(R.drawable.image_score_big_bg));
						mTextPrompt.setText(getResources().getString(R.string.app_my_score_three_toast));
					}

					break;
				case R.id.btn_score_four:
					if (!mCanClick) {
						mAppSocreone.setImageDrawable((getResources().getDrawable(R.drawable.image_score_big)));
						mAppSocretwo.setImageDrawable((getResources().getDrawable(R.drawable.image_score_big)));
						mAppSocrethree.setImageDrawable((getResources().getDrawable(R.drawable.image_score_big)));
						mAppSocrefour.setImageDrawable((getResources().getDrawable(R.drawable.image_score_big)));
						mAppSocrefive.setImageDrawable(getResources().getDrawable(R.drawable.image_score_big_bg));
						mTextPrompt.setText(getResources().getString(R.string.app_my_score_four_toast));
					}

					break;
				case R.id.btn_score_five:
					if (!mCanClick) {
						mAppSocreone.setImageDrawable(getResources().getDrawable(R.drawable.image_score_big));
						mAppSocretwo.setImageDrawable(getResources().getDrawable(R.drawable.image_score_big));
						mAppSocrethree.setImageDrawable(getResources().getDrawable(R.drawable.image_score_big));
						mAppSocrefour.setImageDrawable(getResources().getDrawable(R.drawable.image_score_big));
						mAppSocrefive.setImageDrawable(getResources().getDrawable(R.drawable.image_score_big));
						mTextPrompt.setText(getResources().getString(R.string.app_my_score_five_toast));
					}
					break;
				}
			}

		}
	};

	/**
	 * Repaints the row the same way the focus listener does, then fixes the score and submits it;
	 * after a connected submission the guard makes every later click do nothing.
	 */
	View.OnClickListener mOnclickListeners = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_score_one:
				if (!mCanClick) {

					mAppSocreone.setImageDrawable(getResources().getDrawable(
							R.drawable.image_score_big));
					mAppSocretwo.setImageDrawable(getResources().getDrawable(
							R.drawable.image_score_big_bg));
					mAppSocrethree.setImageDrawable(getResources().getDrawable(
							R.drawable.image_score_big_bg));
					mAppSocrefour.setImageDrawable(getResources().getDrawable(
							R.drawable.image_score_big_bg));
					mAppSocrefive.setImageDrawable(getResources().getDrawable(
							R.drawable.image_score_big_bg));
					// The score is fixed only after the row is repainted; submission comes last in
					// every case.
					mAppScore = "1";
					submintDeviceInfo(mContext, mAppId, mAppScore);
				}

				break;
			case R.id.btn_score_two:
				if (!mCanClick) {
					mAppSocreone.setImageDrawable(getResources().getDrawable(
							R.drawable.image_score_big));
					mAppSocretwo.setImageDrawable(getResources().getDrawable(
							R.drawable.image_score_big));
					mAppSocrethree.setImageDrawable(getResources().getDrawable(
							R.drawable.image_score_big_bg));
					mAppSocrefour.setImageDrawable(getResources().getDrawable(
							R.drawable.image_score_big_bg));
					mAppSocrefive.setImageDrawable(getResources().getDrawable(
							R.drawable.image_score_big_bg));
					mAppScore = "2";
					submintDeviceInfo(mContext, mAppId, mAppScore);
				}

				break;
			case R.id.btn_score_three:
				if (!mCanClick) {
					mAppSocreone.setImageDrawable(getResources().getDrawable(
							R.drawable.image_score_big));
					mAppSocretwo.setImageDrawable(getResources().getDrawable(
							R.drawable.image_score_big));
					mAppSocrethree.setImageDrawable(getResources().getDrawable(
							R.drawable.image_score_big));
					mAppSocrefour.setImageDrawable(getResources().getDrawable(
							R.drawable.image_score_big_bg));
					mAppSocrefive.setImageDrawable(getResources().getDrawable(
							R.drawable.image_score_big_bg));
					mAppScore = "3";
					submintDeviceInfo(mContext, mAppId, mAppScore);
				}

				break;
			case R.id.btn_score_four:
				if (!mCanClick) {
					mAppSocreone.setImageDrawable((getResources().getDrawable(
							R.drawable.image_score_big)));
					mAppSocretwo.setImageDrawable((getResources().getDrawable(
							R.drawable.image_score_big)));
					mAppSocrethree.setImageDrawable((getResources().getDrawable(
							R.drawable.image_score_big)));
					mAppSocrefour.setImageDrawable((getResources().getDrawable(
							R.drawable.image_score_big)));
					mAppSocrefive.setImageDrawable(getResources().getDrawable(
							R.drawable.image_score_big_bg));
					mAppScore = "4";
					submintDeviceInfo(mContext, mAppId, mAppScore);
				}

				break;
			case R.id.btn_score_five:
				if (!mCanClick) {
					// Here the score is assigned before repainting, which changes nothing because
					// submission still runs last.
					mAppScore = "5";
					mAppSocreone.setImageDrawable(getResources().getDrawable(
							R.drawable.image_score_big));
					mAppSocretwo.setImageDrawable(getResources().getDrawable(
							R.drawable.image_score_big));
					mAppSocrethree.setImageDrawable(getResources().getDrawable(
							R.drawable.image_score_big));
					mAppSocrefour.setImageDrawable(getResources().getDrawable(
							R.drawable.image_score_big));
					mAppSocrefive.setImageDrawable(getResources().getDrawable(
							R.drawable.image_score_big));
					submintDeviceInfo(mContext, mAppId, mAppScore);
				}

				break;
			}
		}
	};

	/**
	 * This override and the resume and pause ones only forward to the superclass; this screen
	 * keeps no state that needs saving or restoring.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Back closes the screen with the same fade animation as the timed close; calling
		// overridePendingTransition right after finish applies it to this exit.
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Always shows the closing prompt and always schedules the close, whether or not the score
	 * could be sent. It uses the mContext field rather than the context parameter for the network
	 * check and the toast.
	 */
	public void submintDeviceInfo(Context context, String appid, String score) {
		// Replaced before the network check so the closing prompt shows in both branches.
		mTextPrompt.setText(getResources().getString(R.string.app_my_score_end_toast));
		if (Tools.isNetworkConnected(mContext)) {

			// Set before the service starts so that any click or focus change arriving during the
			// two-second wait leaves the chosen stars as they are.
			mCanClick = true;
			Intent intent = new Intent(this, AppScoreService.class);
			intent.putExtra("score", score);
			intent.putExtra("appid", appid);
			intent.putExtra("packagename", mPackageName);
			startService(intent);

		} else {

			// Offline, mCanClick stays false, so the stars keep responding until the screen
			// closes, and each further click shows the toast again and schedules another close.
			ToastUtil.setUpToastViews(
					mContext,
					"",
					mContext.getResources().getString(R.string.no_network_available));

		}
		// close the screen shortly after the score was given
		handler.postDelayed(runnable, 2000);
	}

	/**
	 * Created while the activity is built on the main thread, so the posted runnable runs on the
	 * main thread, where finish and view calls are allowed.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Uses the same fade animation as the back key so both ways of leaving look the same.
			finish();
			overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops a close that is still pending, for example when the user presses back within the
		// two seconds, so finish is not called on an activity that is already destroyed.
		handler.removeCallbacks(runnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
