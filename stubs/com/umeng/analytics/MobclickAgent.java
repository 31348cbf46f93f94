// Stand-in for com.umeng.analytics.MobclickAgent, the Umeng analytics SDK (not available). Page
// times are not recorded or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
