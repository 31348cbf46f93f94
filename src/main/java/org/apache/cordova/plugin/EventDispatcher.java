/*
 * Handles two JS actions. "background" posts a task to the UI thread that calls onBackPressed on
 * the application's main activity. "exitApp" terminates the process. execute returns true for
 * every action, ignores unknown ones, and never sends a callback result.
 */
package org.apache.cordova.plugin;

import android.app.Activity;
import android.util.Log;

import com.lorretec.appstore.application.AppStoreApplication;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONException;
import org.mkit.engine.MKit;

/**
 * Event Dispatcher
 */
public class EventDispatcher extends CordovaPlugin {

	private final static String TAG = "EventDispatcher";

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
	}

	@Override
	public boolean execute(final String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {

        Log.d(TAG, "action = " + action);
		if (Constant.ON_BACKGROUND.equals(action)) {
			onBackground();
		} else if (Constant.ON_EXIT_APP.equals(action)) {
			exitApp();
		}
		return true;
	}

	/**
	 * 退出到后台，仅提供给Android使用
	 */
	private void onBackground() {
        // onBackPressed has to run on the UI thread. If the main activity is not yet available,
        // the task does nothing.
        MKit.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = AppStoreApplication.getInstance().getMainActivity();

                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
	}

	/**
	 * 退出应用程序
	 */
	private void exitApp() {
        Log.d(TAG, "exitApp");
		// System.exit(0) ends the process at once, so no result ever reaches JS.
		System.exit(0);
	}

	private class Constant {
		// 退出到后台的监听
		public static final String ON_BACKGROUND = "background";

		// 退出应用的监听
		public static final String ON_EXIT_APP = "exitApp";
	}
}
