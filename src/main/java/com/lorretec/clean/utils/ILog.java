/*
 * Passes info and debug messages, tags unchanged, to the app store's logger, adding no filtering
 * of its own.
 */
package com.lorretec.clean.utils;

/**
 * Log calls of the cleaner; they go to the app store's ILog, which wraps android.util.Log.
 */
public class ILog {

	public static void i(String tag, String msg) {
		com.lorretec.appstore.utils.ILog.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		com.lorretec.appstore.utils.ILog.d(tag, msg);
	}
}
