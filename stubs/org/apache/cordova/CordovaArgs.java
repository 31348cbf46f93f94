// Stand-in for org.apache.cordova.CordovaArgs of the Cordova 2.x plugin API bundled with the MKit
// engine (not served in this form): the JavaScript arguments of one plugin call, read by index.
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CordovaArgs {
	private JSONArray baseArgs;

	public CordovaArgs(JSONArray args) {
		this.baseArgs = args;
	}

	public String getString(int index) throws JSONException {
		return baseArgs.getString(index);
	}

	public int getInt(int index) throws JSONException {
		return baseArgs.getInt(index);
	}

	public JSONArray getJSONArray(int index) throws JSONException {
		return baseArgs.getJSONArray(index);
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		return baseArgs.getJSONObject(index);
	}

	/**
	 * True for a JSON null and for an index past the end, so the extras loops of the plugins stop
	 * at the last argument.
	 */
	public boolean isNull(int index) {
		return baseArgs.isNull(index);
	}
}
