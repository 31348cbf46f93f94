/*
 * Holds the server path in a process-wide static field; the agent passes it to the request data
 * before each check, so setting it changes every later check.
 */
package com.galtedex.GaltedexUpgradeImp;

import android.util.Log;

/**
 * 
 * @描述：设置服务器端APk文件存放路径
 */
public class GaltedexUpgradeConfig {

	private final static String TAG = "GaltedexUpgradeConfig";
	private static String mServerPath = "http://update.vendor.example/update/app/stb/";

	/**
	 * 设置APK升级文件存放路径
	 * 
	 * @param serverPath
	 */
	public static void setServerPath(String serverPath) {
		Log.v(TAG, "--------->setServerPath=" + serverPath);
		mServerPath = serverPath;
	}

	/**
	 * 获取服务器路径
	 */
	public static String getServerPath() {
		Log.v(TAG, "---------->getServerPath=" + mServerPath);
		return mServerPath;
	}

}
