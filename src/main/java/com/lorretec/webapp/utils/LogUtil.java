/*
 * Wraps android.util.Log so that every level logs under the single TAG, with the caller's tag in
 * square brackets before the message. The static LogON switch silences all levels at once. The
 * one-argument overloads pass TAG itself as the bracketed tag.
 */
package com.lorretec.webapp.utils;

import android.util.Log;

public class LogUtil {

    public static final String TAG = "example_web_app";
    /**
     * Public and non-final, so any code can change it at runtime; it is read on each call.
     */
    public static boolean LogON = true;

    /**
     * Example: e("Net", "fail") logs "[Net]fail" at error level under TAG.
     */
    public static void e(String Tag, String msg) {
        if (LogON) {
            Log.e(TAG, "[" + Tag + "]" + msg);
        }
    }

    public static void d(String Tag, String msg) {
        if (LogON) {
            Log.d(TAG, "[" + Tag + "]" + msg);
        }
    }

    public static void i(String Tag, String msg) {
        if (LogON) {
            Log.i(TAG, "[" + Tag + "]" + msg);
        }
    }

    public static void v(String Tag, String msg) {
        if (LogON) {
            Log.v(TAG, "[" + Tag + "]" + msg);
        }
    }

    public static void w(String Tag, String msg) {
        if (LogON) {
            Log.w(TAG, "[" + Tag + "]" + msg);
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }
}
