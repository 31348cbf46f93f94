// Stand-in for org.apache.cordova.api.LOG of the Cordova 2.x plugin API bundled with the MKit
// engine: log calls passed on to android.util.Log.
package org.apache.cordova.api;

import android.util.Log;

public class LOG {

	public static void e(String tag, String s) {
		Log.e(tag, s);
	}
}
