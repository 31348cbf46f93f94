/*
 * Thin static wrappers over android.util.Log, one per level, that pass the caller's tag through
 * unchanged.
 */
package com.lorretec.appstore.utils;

import android.util.Log;

/**
 * Wraps android.util.Log for the app store: every call logs under the caller's tag.
 */
public class ILog {

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into the text "null" instead of handing null to Log.
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}
}
