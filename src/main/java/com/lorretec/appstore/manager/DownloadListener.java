/*
 * Callback reporting an action's success, its name and JSON data.
 */
package com.lorretec.appstore.manager;

import org.json.JSONObject;

public interface DownloadListener {
	public void onCallback(boolean success, String actioName, JSONObject data);
}
