// Stand-in for org.apache.cordova.api.CallbackContext of the Cordova 2.x plugin API bundled with
// the MKit engine: the way back to the JavaScript callback of one plugin call.
package org.apache.cordova.api;

import android.util.Log;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;

public class CallbackContext {
	private static final String LOG_TAG = "CallbackContext";

	private String callbackId;
	private CordovaWebView webView;
	private boolean finished;

	public CallbackContext(String callbackId, CordovaWebView webView) {
		this.callbackId = callbackId;
		this.webView = webView;
	}

	/**
	 * Sends a result; once a result without keepCallback has gone, the callback is closed and later
	 * results are dropped, as in Cordova.
	 */
	public void sendPluginResult(PluginResult pluginResult) {
		synchronized (this) {
			if (finished) {
				Log.w(LOG_TAG, "Attempted to send a second callback for ID: " + callbackId
						+ "\nResult was: " + pluginResult.getMessage());
				return;
			} else {
				finished = !pluginResult.getKeepCallback();
			}
		}
		webView.sendPluginResult(pluginResult, callbackId);
	}

	public void success(JSONObject message) {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void success(JSONArray message) {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void success(String message) {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void success(int message) {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void success() {
		sendPluginResult(new PluginResult(PluginResult.Status.OK));
	}

	public void error(String message) {
		sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
	}
}
