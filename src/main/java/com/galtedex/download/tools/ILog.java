/*
 * Passes each log level straight to the app store's ILog, so logging for the download code can be
 * changed in one place.
 */
package com.galtedex.download.tools;

/**
 * Log calls of the portal download; they go through the app store's ILog under the caller's tag.
 */
public class ILog {

	public static void d(String tag, String msg) {
		com.lorretec.appstore.utils.ILog.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		com.lorretec.appstore.utils.ILog.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		com.lorretec.appstore.utils.ILog.e(tag, msg);
	}

	public static void w(String tag, String msg) {
		com.lorretec.appstore.utils.ILog.w(tag, msg);
	}
}
