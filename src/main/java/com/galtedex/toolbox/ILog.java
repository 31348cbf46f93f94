/*
 * Passes debug and error logging to the app store's ILog under the caller's tag.
 */
package com.galtedex.toolbox;

/**
 * Log calls of the toolbox callers; they go through the app store's ILog under the caller's tag.
 */
public class ILog {

	public static void d(String tag, String msg) {
		com.lorretec.appstore.utils.ILog.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		com.lorretec.appstore.utils.ILog.e(tag, msg);
	}
}
