/*
 * Writes info lines to the Android log; e.g. i("Wan", "up") logs "[Wan]up" under hardap_transport.
 */
package com.galtedex.hardap.transport.log;

import android.util.Log;

/**
 * Log of the gateway test screen: every line goes under the fixed TAG, with the caller's tag in
 * brackets at the start of the message.
 */
public class LogUtil {

	public static final String TAG = "hardap_transport";

	/**
	 * Public and mutable: setting it to false silences every later call.
	 */
	public static boolean LogON = true;

	public static void i(String Tag, String msg) {
		if (LogON) {
			Log.i(TAG, "[" + Tag + "]" + msg);
		}
	}
}
