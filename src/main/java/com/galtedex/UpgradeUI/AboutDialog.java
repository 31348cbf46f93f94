/*
 * Shows one upgrade dialog in either of two layouts from a single resource: a prompt with confirm
 * and cancel buttons, or a download view with a progress bar and rate text. setData must run
 * before the dialog is shown, because onCreate reads the release notes, version name and dialog
 * type. Confirming posts a message carrying the UpgradeInfo to the supplied Handler; cancelling
 * goes through UpgradeUI's static dismiss. The progress setters need onCreate to have run, since
 * the views are looked up there.
 */
package com.galtedex.UpgradeUI;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galtedex.ParseJson.UpgradeInfo;
import com.galtedex.utils.Constants;
import com.galtedex.utils.resManager;

public class AboutDialog extends Dialog {
	
	protected static final String TAG = "AboutDialog";
	
	private Context mContext = null;
	
	private TextView titleText = null;
	
	private TextView upgradeInfoText = null;
	
	private Button buttonOK = null; 
	
	private Button buttonNO = null;
	
	private TextView loadHintText = null;
	
	private TextView loadRateText = null;
	
	private ProgressBar loadProgressBar = null;
	
	private StringBuffer title  = null;
	
	private StringBuffer updateLog = null;
	
	public UpgradeInfo upgradeInfo = null;
	
	public Handler mHandler = null;
	
	/**
	 * Compared against Constants.UPGRADE_BACKGROUND and Constants.UPGRADE to choose the message
	 * code sent on confirm.
	 */
	public int upgradeType = 0;
	
	/**
	 * Selects the layout in onCreate, either Constants.HINT_DIALOG or Constants.PROGRESS_DIALOG;
	 * any other value leaves the layout's own visibility untouched.
	 */
	public int dialogType = 0;
	
	public AboutDialog(Context context) {
		super(context);
		mContext = context;
		
	}
	
	public AboutDialog(Context context ,int theme){
		super(context,theme);
		mContext = context;
	}
	
	public void setData(int upgradeType, UpgradeInfo upgradeInfo, Handler mHandler, int dialogType){
		this.upgradeType = upgradeType;
		this.upgradeInfo = upgradeInfo;
		this.mHandler = mHandler;
		this.dialogType = dialogType;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(resManager.getInstance(mContext).getLayoutResId("progress_hint_dialog"));
        Log.d(TAG, "----------->test9");
        // Must precede initView, which copies title and updateLog into the text views.
        initDate();
		initView();
        switch (dialogType) {
		case Constants.HINT_DIALOG:
			// 升级提示框显示
			loadProgressBar.setVisibility(View.GONE);
			loadHintText.setVisibility(View.GONE);
			loadRateText.setVisibility(View.GONE);
			buttonOK.setVisibility(View.VISIBLE);
			buttonNO.setVisibility(View.VISIBLE);
			break;
		case Constants.PROGRESS_DIALOG:
			// 下载进度框显示
			buttonOK.setVisibility(View.GONE);
			buttonNO.setVisibility(View.GONE);
			loadProgressBar.setVisibility(View.VISIBLE);
			loadHintText.setVisibility(View.VISIBLE);
			loadRateText.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		
    }
	
	private void initDate(){
		Log.d(TAG, "[initDate]------->");
		updateLog = new StringBuffer ();
		// split drops trailing empty pieces, so "a\n\nb\n\n" yields "a", "", "b" and is rebuilt as
		// "a\n\nb\n"; every kept line ends with a newline.
		String info[] = upgradeInfo.getInfo().split("\n");
		for (int i = 0; i < info.length; i++) {
			updateLog.append(info[i]);
			updateLog.append("\n");
		}
		
		title = new StringBuffer();
		// Title is app name, then version name, a dash and the upgrade label; app name "App" and
		// version "2.1" give "App2.1——" followed by the label.
		title.append(mContext.getString(getStringId("app_name")));
		title.append(upgradeInfo.getVersionName());
		title.append("——");
		String log = mContext.getString(getStringId("upgrade_info_apk"));
		title.append(log);
	}
	
	private void initView(){
		Log.d(TAG, "[initView]------->");
		titleText = (TextView) this.findViewById(getViewId("title_text"));
		titleText.setText(title);
		
		upgradeInfoText = (TextView) this.findViewById(getViewId("updateinfo_text"));
		upgradeInfoText.setText(updateLog);
		upgradeInfoText.setMovementMethod(new ScrollingMovementMethod());
		
		buttonOK = (Button) this.findViewById(getViewId("upgrade_rightnow"));
		// Focus starts on the confirm button so a key press acts on it first.
		buttonOK.requestFocus();
		
		buttonNO = (Button) this.findViewById(getViewId("cancel_sdkupgrade"));
		loadProgressBar = (ProgressBar) this.findViewById(getViewId("ProgressBar01"));
		// A maximum of 100 makes setProgressBarRate values percentages; ProgressBar clamps values
		// above it.
		loadProgressBar.setMax(100);
		loadHintText = (TextView) this.findViewById(getViewId("hint_text"));
		loadRateText = (TextView) this.findViewById(getViewId("hint_rate"));
		
		buttonOK.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Log.v(TAG, "threadName"+Thread.currentThread().getName()+"------------->Upgrade");
				// obtainMessage leaves what at 0, so if upgradeType matches neither constant the
				// message is still sent with what 0.
				Message msg = mHandler.obtainMessage();
				msg.obj = upgradeInfo;
				Log.d(TAG, "-------->升级方式为upgradeMethod = "+ upgradeType);
				if(upgradeType == Constants.UPGRADE_BACKGROUND){
					// Dropping any queued message with the same code keeps repeated clicks from
					// queuing several upgrades before the handler runs.
					mHandler.removeMessages(Constants.UPGRADE_APK_BACKGROUND);
					msg.what = Constants.UPGRADE_APK_BACKGROUND;
				}else if(upgradeType == Constants.UPGRADE){
					mHandler.removeMessages(Constants.UPGRADE_APK);
					msg.what = Constants.UPGRADE_APK;
				}
				
				mHandler.sendMessage(msg);
			}
		});

		buttonNO.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.v(TAG, "------------->unUpgrade");
				// Dismisses the dialog held by UpgradeUI, which is this one when it was opened
				// through showUpdateHintDialog.
				UpgradeUI.cancelHintDialog();
			}
		});
		
	}

	private int getViewId(String viewName) {
		return resManager.getInstance(mContext).getViewResId(viewName);
	}

	private int getStringId(String StringName) {
			return resManager.getInstance(mContext).getStringResId(StringName);
	}
	
	public void setProgress(String progress){
		
		loadRateText.setText(progress);
		
	}
	
	//设置下载进度
	public void setProgressBarRate(int progress){
		Log.d(TAG, "[setProgressBarRate]----IN progress :" + progress);
		loadProgressBar.setProgress(0);
		loadProgressBar.setProgress(progress);
	}
	
	public void dismiss(){
		super.dismiss();
	}
}
