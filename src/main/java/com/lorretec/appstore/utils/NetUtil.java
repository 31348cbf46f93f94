/*
 * Static checks of the device's current network state; isNetworkAvailable simply delegates to the
 * download module's Tools.
 */
package com.lorretec.appstore.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorretec.appstore.download.aidl.utils.Tools;

/**
 * 网络状态工具
 */
public class NetUtil {

	/**
	 * 当前活动网络是否为已连接的WiFi
	 */
	public static boolean isWiFiActive(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
		// No active network gives null and so false; a Wi-Fi network that is still connecting is
		// also reported as false.
		return networkInfo != null
				&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI
				&& networkInfo.isConnected();
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		return Tools.isNetworkAvailable(context);
	}
}
