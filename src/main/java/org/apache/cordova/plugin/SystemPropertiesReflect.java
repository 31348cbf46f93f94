package org.apache.cordova.plugin;

import android.util.Log;

import com.lorretec.appstore.download.aidl.utils.Tools;

import java.lang.reflect.Method;

/**
 * Reads and writes system properties of the hidden android.os.SystemProperties. Writing needs the
 * system uid; a refused write is only logged.
 */
public class SystemPropertiesReflect {
	private static final String TAG = "SystemPropertiesReflect";

	/**
	 * The property value, or "" when it is unset (Tools.getProperties).
	 */
	public static String getProperties(String key, String defaultValue) {
		return Tools.getProperties(key, defaultValue);
	}

	public static void setProperties(String key, String value) {
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method set = c.getMethod("set", String.class, String.class);
			set.invoke(null, key, value);
		} catch (Exception e) {
			Log.e(TAG, "setProperties " + key + "=" + value + " failed: " + e);
		}
	}
}
