/*
 * Turns download progress and download, install and uninstall result broadcasts into Messages for
 * a Handler supplied by its creator. The package name always goes in msg.obj. For progress,
 * msg.what is sMSG_DOWNLOADING, and the current and total sizes go in arg1 and arg2. For the other
 * three actions, the "msgId" extra becomes msg.what.
 */
package com.lorretec.appstore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorretec.appstore.constants.Constant;
import com.lorretec.appstore.utils.StringUtils;

/***
 * 接收下载、安装、卸载广播，并转发给Handler
 * 
 */
public class DownLoadAndInstallReceiver extends BroadcastReceiver {

	private static final String TAG = "DownLoadAndInstallReceiver";

	private Handler mHandler;

	/**
	 * The Handler is required, so this receiver can only be created in code with an argument, not
	 * from the manifest.
	 */
	public DownLoadAndInstallReceiver(Handler mHandler) {
		this.mHandler = mHandler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String appPackName = intent.getStringExtra("AppPackName");
		Log.i(TAG, "action = " + action);
		Log.i(TAG, "appPackName = " + appPackName);
		// A broadcast with no "AppPackName" is dropped and never reaches the handler.
		if (StringUtils.hasText(appPackName)) {
			Message msg = mHandler.obtainMessage();
			msg.obj = appPackName;
			if (action.equals("com.galtedex.appstore.downloadprogress.action")) {
				long progress = intent.getLongExtra("CurrentSize", 0);
				// The total defaults to 1 and the current size to 0, so a broadcast without sizes
				// reads as 0 of 1.
				long totalSize = intent.getLongExtra("TotalSize", 1);
				msg.what = Constant.sMSG_DOWNLOADING;
				// The long sizes are narrowed to int to fit the Message's int fields.
				msg.arg1 = (int) progress;
				msg.arg2 = (int) totalSize;
			} else if (action.equals("com.lorretec.appstore.download.action")) {
				int msgId = intent.getIntExtra("msgId", 0);
				msg.what = msgId;
			} else if (action.equals("com.lorretec.appstore.install.action")) {
				int msgId = intent.getIntExtra("msgId", 0);
				msg.what = msgId;
			} else if (action.equals("com.lorretec.appstore.uninstall.action")) {
				int msgId = intent.getIntExtra("msgId", 0);
				msg.what = msgId;
			}
			// For an action matching no branch, msg.what keeps the 0 that obtainMessage gives, and
			// the message is still sent.
			mHandler.sendMessage(msg);
		}
	}
}
