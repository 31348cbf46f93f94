/*
 * Stand-in for the JPush Android client (cn.jpush.android.api.JPushInterface), which can't be had:
 * Maven Central serves only JPush's server-side REST SDK. There is no push service here, so init()
 * connects to nothing and no message ever arrives from outside; a pushed custom message is the
 * broadcast ACTION_MESSAGE_RECEIVED with the app's package as its category and the text in
 * EXTRA_MESSAGE, sent to holders of <package>.permission.JPUSH_MESSAGE, as the client sends it, and
 * a test or tool sends that broadcast itself.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

	private static final String TAG = "JPushInterface";

	/** Broadcast action of a custom (pass-through) message. */
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	/** String extra: the text of the custom message. */
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	private static boolean debugMode = false;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		if (debugMode) {
			Log.d(TAG, "init " + context.getPackageName() + ": no push service in this build");
		}
	}
}
