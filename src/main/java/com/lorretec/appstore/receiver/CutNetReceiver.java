/*
 * Listens for connectivity changes. When no network is active, it looks up the process named
 * "com.lorretec.appstore.remote" and kills it by pid. If no process has that name, nothing is
 * done.
 */
package com.lorretec.appstore.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络变化监听
 * <p>
 * 当网络断开时，结束下载服务所在进程
 * 
 */
public class CutNetReceiver extends BroadcastReceiver {

	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equalsIgnoreCase(
				ConnectivityManager.CONNECTIVITY_ACTION)) {
			// The context is kept only to pass it to the two helpers during this call.
			mContext = context;
			NetworkInfo networkInfo = getActiveNetWork(mContext);
			// A null active network means the device has no connection at all. A change between
			// two live networks leaves the process running.
			if (networkInfo == null) {
				int id = getServicePid(mContext);
				// 杀死下载服务所在进程
				if (id != -1)
					android.os.Process.killProcess(id);
			}
		}
	}

	/**
	 * 获得活动网络
	 */
	private NetworkInfo getActiveNetWork(Context context) {
		NetworkInfo info = null;
		if (context != null) {
			ConnectivityManager mconnMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mconnMgr != null) {
				info = mconnMgr.getActiveNetworkInfo();
			}
		}
		return info;
	}

	/**
	 * 获得服务进程PID，找不到时返回-1
	 */
	private int getServicePid(Context context) {
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Returns the pid of the first running process whose name matches exactly, or -1 when none
		// does.
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
				.getRunningAppProcesses()) {
			if (appProcess.processName
					.equals("com.lorretec.appstore.remote")) {
				System.out.println("appProcess.pid==" + appProcess.pid);
				return appProcess.pid;
			}
		}
		return -1;
	}
}
