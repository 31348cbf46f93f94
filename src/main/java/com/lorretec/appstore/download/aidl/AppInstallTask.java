/*
 * Runs one install on its own thread: run lowers the thread to background priority, then calls
 * installApplication on the DownloadManager singleton with the AppDownInfo given at construction.
 */
package com.lorretec.appstore.download.aidl;

import android.content.Context;

public class AppInstallTask extends Thread {
	public static final String TAG = "AppInstallTask";

	private Context mContext;
	private AppDownInfo appInfo;

	public AppInstallTask(Context context,AppDownInfo appInfo) {
		super();
		this.mContext = context;
        this.appInfo=appInfo;
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(
				android.os.Process.THREAD_PRIORITY_BACKGROUND);
		DownloadManager.getInstance(mContext).installApplication(appInfo);
		}
	}
