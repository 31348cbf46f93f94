/*
 * Installs an APK already downloaded by AppDownloadTask on a separate thread: run() hands the
 * local path to InstallAppStatues, whose install() callback lowers the thread priority and asks
 * AppManagerService to install this AppInfo, which must already carry its local path.
 */
package com.lorretec.appstore.task.impl;

import android.content.Context;
import android.os.Process;

import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.service.AppManagerService;
import com.lorretec.appstore.utils.InstallAppStatues;

public class AppInstallTask extends Thread {
	
	public static final String TAG = "AppInstallTask";
	
	private Context mContext;
	private AppInfo appInfo;
	
	public AppInstallTask(Context mContext, AppInfo appInfo) {
		this.mContext = mContext;
		this.appInfo = appInfo;
	}
	
	@Override
	public void run() {
		String path = appInfo.getLocalPath();
		new InstallAppStatues(mContext, path) {
			
			@Override
			public void install() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				//安装
				AppManagerService.getInstance(AppInstallTask.this.mContext).installApplication(AppInstallTask.this.appInfo);
			}
		};
		this.interrupt();
	}
}
