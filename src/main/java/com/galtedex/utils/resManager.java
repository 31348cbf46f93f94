/*
 * Looks up resource IDs by name at run time, so layouts, views, styles and strings are found
 * without compile-time R references. One lazily built instance holds the application's Resources
 * and package name. Each getter passes a type to getResId, which uses Resources.getIdentifier.
 */
package com.galtedex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

public class resManager {
	private static final String TAG = "resManager";
	private static resManager resMngInstance = null;
	private Resources res;
	private String packageName;

	private resManager(Context context) {
		res = context.getResources();
		packageName = context.getPackageName();

	}

	/**
	 * Synchronized so that two threads calling for the first time still create only one instance.
	 */
	public static synchronized resManager getInstance(
			Context context) {
		if (resMngInstance == null) {
			// The application context is stored, not the caller's, so the singleton never keeps an
			// Activity alive.
			resMngInstance = new resManager(
					context.getApplicationContext());
		}
		return resMngInstance;
	}

	public int getViewResId(String viewName) {
		return getResId(viewName, "id");
	}

	public int getLayoutResId(String layoutName) {
		return getResId(layoutName, "layout");
	}
	
	public int getStyleResId(String styleNmae) {
		return getResId(styleNmae, "style");
	}
	
	public int getStringResId(String stringName){
		return getResId(stringName, "string");
	}

	private int getResId(String resNmae, String type) {
		int resId = res.getIdentifier(resNmae, type, packageName);
		// A missing name is logged and 0 is still returned instead of throwing, so callers must
		// check for 0.
		if (resId == 0) {
			Log.e(TAG, "m == 0");
		}
		return resId;
	}
}
