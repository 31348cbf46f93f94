// Stand-in for org.apache.cordova.api.CordovaPlugin of the Cordova 2.x plugin API bundled with the
// MKit engine: the base class of the plugins in org.apache.cordova.plugin.
package org.apache.cordova.api;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
	public CordovaWebView webView;
	public CordovaInterface cordova;

	/**
	 * Called by the host once, right after the plugin is created.
	 */
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		this.cordova = cordova;
		this.webView = webView;
	}

	/**
	 * The host calls this form; unless a plugin overrides it, the arguments go on as CordovaArgs.
	 *
	 * @return false when the action is unknown
	 */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
			throws JSONException {
		return execute(action, new CordovaArgs(args), callbackContext);
	}

	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext)
			throws JSONException {
		return false;
	}

	/**
	 * Called when the host activity is destroyed.
	 */
	public void onDestroy() {
	}

	/**
	 * Called when the page is reloaded or left; the engine stand-in loads no pages.
	 */
	public void onReset() {
	}
}
