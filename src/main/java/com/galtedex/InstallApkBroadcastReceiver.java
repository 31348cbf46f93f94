/*
 * Deletes the downloaded "upgrade.apk" once the system reports that this app's own package has
 * been installed, so the file is not kept after the upgrade it carried.
 */
package com.galtedex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galtedex.utils.Tools;

import java.io.File;

public class InstallApkBroadcastReceiver extends BroadcastReceiver{

	private static final String TAG = "InstallApkBroadcastReceiver";
	
	private static final String INSTALL_APK_ACTION = "android.intent.action.PACKAGE_ADDED";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.v(TAG ,"receiver------------------>" + action);
		// In package broadcasts the data URI's scheme-specific part is the package name, so
		// installs of other apps are ignored.
		if (INSTALL_APK_ACTION.equals(action) && intent.getData() != null
				&& context.getPackageName().equals(intent.getData().getSchemeSpecificPart())) {
			String packageName = context.getPackageName();
			File file = new File(Tools.getDownloadApkPath(), "upgrade.apk");
			if (file.exists()) {
				Log.v(TAG, "delete apk name=" + packageName);
				file.delete();
			}
		}
	}
	
	

}
