/*
 * Reacts to a package-removed broadcast by starting a background thread. On that thread the
 * uninstall reminder provider lists leftover paths and then deletes them, in that order; other
 * actions are ignored.
 */
package com.lorretec.clean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorretec.clean.engine.IUninstallReminderInfoProvider;
import com.lorretec.clean.engine.UninstallReminderInfoProvider;

import java.util.List;

/**
 * 卸载apk包接收者
 */
public class RemovePackageBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "RemovePackageBroadcastReceiver";
	
	/**
	 * broadcast action
	 */
	private static final String UNINSTALL_APK ="android.intent.action.PACKAGE_REMOVED";
	/**
	 * 操作卸载残留提醒类
	 */
	private IUninstallReminderInfoProvider mUninstallReminderInfoProvider=null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.v(TAG, "receiver action------------------>"+action);
		if(UNINSTALL_APK.equals(action)){
			Log.v(TAG, "--------------->uninstall apk ");
			// A new provider is built per broadcast and stored before the thread starts, since the
			// thread reads it from this field.
			mUninstallReminderInfoProvider = new UninstallReminderInfoProvider(context);
			/*
			 * 获取卸载残留文件目录
			 */
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<String> paths = mUninstallReminderInfoProvider.getAllUninstallReminder();
					/*
					 * 删除残留文件
					 */
					mUninstallReminderInfoProvider.deleteAllUninstallReminder(paths);
				}
			}).start();
		}
	}

}
