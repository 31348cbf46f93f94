// Stand-in for org.apache.cordova.CordovaWebView of the Cordova 2.x plugin API bundled with the MKit
// engine. The engine draws its HTML5 UI itself, so this is no Android WebView: it only carries
// plugin results to the JavaScript side of the engine stand-in (org.mkit.engine.MKit).
package org.apache.cordova;

import org.apache.cordova.api.PluginResult;
import org.mkit.engine.MKit;

public class CordovaWebView {

	/**
	 * Hands one plugin result to JavaScript as "callbackId STATUS message", with " keep" when the
	 * callback stays open. As in Cordova, a kept NO_RESULT is not sent.
	 */
	public void sendPluginResult(PluginResult result, String callbackId) {
		if (result.getStatus() == PluginResult.Status.NO_RESULT && result.getKeepCallback()) {
			return;
		}
		// Sent at once here, whereas Cordova queues the result for its JavaScript bridge to fetch.
		MKit.sendToJs(callbackId + " " + result.getStatus() + " " + result.getMessage()
				+ (result.getKeepCallback() ? " keep" : ""));
	}
}
