/*
 * Base for screens that react to storage mount changes. It owns an UpdateActivityReceiver that is
 * registered in onStart and unregistered in onStop, so subclasses get update calls only between
 * those two. When a subclass sets mCurrentDevice, events with operType 1536 are handled here: they
 * close the screen only if status is 4 and the path matches that device. Every other event is
 * forwarded to the abstract update. The class also reports pause and resume to the two analytics
 * services and routes key presses through Tools.changeKey4OnKeyDown.
 */
package com.lorretec.appstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.lorretec.appstore.localinstall.MultiMedia;
import com.lorretec.appstore.localinstall.UpdateActivityReceiver;
import com.lorretec.appstore.localinstall.constant.ActivityConst;
import com.lorretec.appstore.localinstall.constant.StatusAndOperConst;
import com.lorretec.appstore.localinstall.data.MultimediaFile;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.download.aidl.utils.Tools;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

/**
 * 申明BroadcastActivity以使用UpdateActivityReceiver
 *
 */
public abstract class UpdateBroadcastBaseActivity extends Activity implements
		ActivityConst, StatusAndOperConst {

	private UpdateActivityReceiver mUpdateActivityReceiver;

	private static final String TAG = "UpdateBroadcastBaseActivity";

	/**
	 * While this is null, every event, including operType 1536, reaches update.
	 */
	protected MultimediaFile mCurrentDevice = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The receiver is created here so that it exists before onStart registers it; subclasses
		// must call super.onCreate first.
		mUpdateActivityReceiver = new UpdateActivityReceiver(this) {

			@Override
			public void update(String devicepath, int status, int operType,
					int progress) {
				// With a device set, every operType 1536 event stops here, so a subclass never
				// sees those events, even the ones that do not close the screen.
				if (UpdateBroadcastBaseActivity.this.mCurrentDevice != null && 1536 == operType) {
					// 当前设备被移除时关掉当前浏览器
					if (status == 4
							&& UpdateBroadcastBaseActivity.this.mCurrentDevice.getPath().equals(devicepath)) {
						UpdateBroadcastBaseActivity.this.finish();
					}
				} else {
					UpdateBroadcastBaseActivity.this.update(devicepath, status,
							operType, progress);
				}
			}
		};
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Catches a device that disappeared while the screen was stopped and its receiver
		// unregistered, when no removal event could arrive.
		if(mCurrentDevice != null && !MultiMedia.isDeviceExist(this, mCurrentDevice)){
			finish();
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		ILog.d(TAG, "Broadcast receiver regist.........");
		mUpdateActivityReceiver.registerReceiver();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mUpdateActivityReceiver.unregisterReceiver();
	}

	/**
	 * 实现此方法来处理挂载改变
	 */
	public abstract void update(String devicepath, int status, int operType,
			int progress);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("base", "onKeyDown===>>keyCode==" + keyCode + "-event.getAction()=="
				+ event.getAction());
		// Every key press, Back included, goes through this mapping unless a subclass overrides
		// onKeyDown.
		return Tools.changeKey4OnKeyDown(this, keyCode, event);
	}
}
