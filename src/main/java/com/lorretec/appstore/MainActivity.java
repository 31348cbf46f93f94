package com.lorretec.appstore;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.manager.AppStatusManager;
import com.lorretec.appstore.service.AppStoreCoreService;
import com.lorretec.appstore.service.AppStoreUpdateService;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.cordova.plugin.Statistics;
import org.mkit.engine.MKit;

public class MainActivity extends MKit {
	private static final String SERVICE_NAME = "com.lorretec.appstore.service.AppStoreUpdateService";
	// 下载显示广播
	private static final String DOWNLOAD_SHOW_ACTION = "com.lorretec.appstore.download.show.action";
	/**
	 * Zero marks that no scan code has been seen yet, so the first key event can never be filtered
	 * as a repeat.
	 */
	private int mLastScanCode = 0;// 一定要初始化为0
	/**
	 * Minus one matches no real key action, so the first event always counts as new.
	 */
	private int mLastAction = -1;

	/************************************************************************/
	/* 重写相关回调方法 */
	/************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("AppStore", "onCreate start");
		super.onCreate(savedInstanceState);
		AppStoreApplication.getInstance().setMainActivity(this);
		// 时长统计
		Statistics.init(this);

		Log.d("AppStore", "onCreate end");
		// 启动服务
		Intent intentService = new Intent(MainActivity.this,
				AppStoreUpdateService.class);
		startService(intentService);
		startService(new Intent(MainActivity.this, AppStoreCoreService.class));
		// 初始化应用状态管理
		AppStatusManager.getInstant();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// 百度统计
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("AppStore", "MainActivity onResume");

		// 时长统计
		MobclickAgent.onResume(this);
		StatService.onResume(this);
		// The download-show broadcast is sent only when the update service of this package is
		// already running; on a cold start nothing is sent here.
		if (isServiceRunning(MainActivity.this, SERVICE_NAME)) {
			Log.i("AppStore", "AppStoreUpdateService is working!");
			sendDownloadShowBroadcast();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("AppStore", "MainActivity onDestroy");
	}

	/**
	 * 用来判断服务是否运行.
	 *
	 * @param mContext
	 * @param className
	 *            判断的服务名字
	 * @return true 在运行 false 不在运行
	 */
	public static boolean isServiceRunning(Context mContext, String className) {
		Log.i("AppStore", "SerivceName----->" + className);
		Log.i("AppStore", "pkg--->" + mContext.getPackageName());
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(80);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			ComponentName service = serviceList.get(i).service;
			// Both class name and package must match, so a service of the same class name in
			// another package does not count.
			if (service.getClassName().equals(className) == true
					&& service.getPackageName().equals(mContext.getPackageName())) {
				isRunning = true;
				Log.i("AppStore", "isRunning----->true");
				break;
			}
		}
		return isRunning;
	}

	/**
	 * 发送下载显示广播
	 *
	 */
	private void sendDownloadShowBroadcast() {
		Intent sendintent = new Intent();
		sendintent.setAction(DOWNLOAD_SHOW_ACTION);
		sendBroadcast(sendintent);
	}

	/************************************************************************/
	/* 按键事件处理 */
	/************************************************************************/

	/*
	 * 1、该方法是所有的按键事件过滤点，这里可以获取所有原始的Input事件，
	 * 过滤相同键值的连续键行为Key_Up和Key_Down与Key_Down和Key_Down事件。
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A filtered repeat is consumed here and never reaches the superclass dispatch.
		if (filterEnterKeyAndBackKey(event) || super.dispatchKeyEvent(event)) {
			return true;
		}
		return false;
	}

	/**
	 * Filter key events that are the same as last time .
	 *
	 * @param event
	 *            KeyEvent form user action
	 * @return true if the event belongs to abnormal case
	 */
	private boolean filterEnterKeyAndBackKey(KeyEvent event) {
		boolean filtered = false;

		int keyCode = event.getKeyCode();
		// A repeat is the same scan code with the same action as the event just before, such as
		// two key downs in a row; a zero scan code is never treated as a repeat.
		if (mLastScanCode != 0 && mLastScanCode == event.getScanCode()
				&& mLastAction == event.getAction()) {
			// Only center, enter and back repeats are dropped, so held arrow keys still repeat
			// normally.
			if (keyCode == 23 || keyCode == 66 || keyCode == 4) { // KEYCODE_DPAD_CENTER: keyCode.23 || KEYCODE_ENTER: keyCode.66 || KEYCODE_BACK: keyCode.4
				filtered = true;
			}
		}

		// update status after check
		mLastScanCode = event.getScanCode();
		// State is updated for every event, filtered or not, so the next event is compared with
		// this one.
		mLastAction = event.getAction();

		return filtered;
	}
}
