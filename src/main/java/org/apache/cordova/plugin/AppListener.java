/*
 * Relays package install, removal and change broadcasts to a single JavaScript callback. "start"
 * stores the callback, registers one receiver for the three actions and replies with a kept marker
 * result. Each broadcast then refreshes the AppList cache and sends status and package through
 * that callback. "stop", reset and destroy unregister the receiver, send a closing marker and drop
 * the callback, so a second start is refused while a callback is held.
 */
package org.apache.cordova.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mkit.engine.MKit;

public class AppListener extends CordovaPlugin {
	private static final String TAG = "AppListener";

    private static final String INSTALL_APP = "android.intent.action.PACKAGE_ADDED";
    private static final String UNINSTALL_APP = "android.intent.action.PACKAGE_REMOVED";
	private static final String CHANGED_APP = "android.intent.action.PACKAGE_CHANGED";

    /**
     * Non-null while a listener is running; it doubles as the "already running" flag.
     */
    private CallbackContext appCallbackContext = null;

    BroadcastReceiver receiver = null;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        if (action.equals("start")) {
			Log.i(TAG, "AppListener start");
            if (this.appCallbackContext != null) {
                callbackContext.error("App listener already running.");
            } else {
                this.appCallbackContext = callbackContext;
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(INSTALL_APP);
                intentFilter.addAction(UNINSTALL_APP);
                intentFilter.addAction(CHANGED_APP);
                // Package broadcasts carry a "package:" data URI, and without this scheme the
                // filter would match none of them.
                intentFilter.addDataScheme("package");
                // Reuses a receiver that is still registered instead of registering a second one.
                if (this.receiver == null) {
					this.receiver = new BroadcastReceiver() {
	                    @Override
	                    public void onReceive(Context context, Intent intent) {
	                        AppListener.this.updateAppInfo(intent);
	                    }
	                };
	                cordova.getContext().registerReceiver(this.receiver, intentFilter);
                }
                // Keep the callback so later package events can be sent through it
                PluginResult result = new PluginResult(PluginResult.Status.OK, "*M-KIT:Listener:add*");
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
            }
        }
        else if (action.equals("stop")) {
			Log.i(TAG, "AppListener stop");
			this.removeAppListener();
            // Sends an empty final result with keepCallback false, closing the JavaScript callback
            // even when no receiver was registered.
            this.sendUpdate(new JSONObject(), false);
            this.appCallbackContext = null;
            callbackContext.success();
        } else {
            return false;
        }
        return true;
    }
	
	@Override
	public void onDestroy() {
        this.removeAppListener();
    }
	
    @Override
    public void onReset() {
        this.removeAppListener();
        this.appCallbackContext = null;
    }

    private void removeAppListener() {
    	if (this.receiver != null) {
            try {
                // The closing marker goes out before unregistering; the callback field itself is
                // cleared by the callers.
                if (this.appCallbackContext != null) {
                    PluginResult result = new PluginResult(PluginResult.Status.OK, "*M-KIT:Listener:remove*");
                    result.setKeepCallback(false);
                    this.appCallbackContext.sendPluginResult(result);
                }
                cordova.getContext().unregisterReceiver(this.receiver);
                this.receiver = null;
            } catch (Exception e) {
                Log.e(TAG, "Error unregistering app receiver: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Parses an Intent and creates the status info JSONObject.
     */
    private JSONObject getAppInfo(Intent intent) {
        JSONObject obj = new JSONObject();

        try {
            String action = intent.getAction();
			Log.i(TAG, "AppListener Receive:" + action);
           if (INSTALL_APP.equals(action)) {
				obj.put("status", "install");
                // For the URI "package:com.example.app" this yields "com.example.app".
                obj.put("package", intent.getData().getSchemeSpecificPart());
				// The cache is rebuilt before the event is sent, so a list request made in
				// response to the event already sees the change.
				AppList.refreshAppList();
            } else if (UNINSTALL_APP.equals(action)) {
				obj.put("status", "uninstall");
                obj.put("package", intent.getData().getSchemeSpecificPart());
				AppList.refreshAppList();
			} else if(CHANGED_APP.equals(action)) {
				obj.put("status", "changed");
				obj.put("package", intent.getData().getSchemeSpecificPart());
				AppList.refreshAppList();
			}
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // Actions other than the three handled ones produce an empty object.
        return obj;
    }


    private void updateAppInfo(Intent intent) {
        this.sendUpdate(this.getAppInfo(intent), true);
    }

    private void sendUpdate(JSONObject info, boolean keepCallback) {
		Log.i(TAG, "AppListener Send:" + info);
        // Events that arrive after the callback has been dropped are logged and then discarded.
        if (this.appCallbackContext != null) {
            PluginResult result = new PluginResult(PluginResult.Status.OK, info);
            result.setKeepCallback(keepCallback);
            this.appCallbackContext.sendPluginResult(result);
			MKit.getInstance().notifyRetrieveJsMessages();
        }
    }

}
