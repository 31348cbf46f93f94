// Stand-in for com.baidu.mobstat.StatService, the Baidu analytics SDK (not available). Page times
// and the channel are not recorded or sent.
package com.baidu.mobstat;

import android.content.Context;
import android.support.v4.app.Fragment;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Fragment fragment) {
	}

	public static void onPause(Fragment fragment) {
	}

	public static void setAppChannel(Context context, String channel, boolean saveChannel) {
	}
}
