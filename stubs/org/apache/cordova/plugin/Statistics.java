// Stand-in for org.apache.cordova.plugin.Statistics, the engine's usage-duration statistics (时长统计),
// not available. Nothing is collected or sent here.
package org.apache.cordova.plugin;

import android.app.Activity;

public class Statistics {

	public static void init(Activity activity) {
	}
}
