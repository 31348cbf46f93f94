// Stand-in for org.apache.cordova.api.PluginResult of the Cordova 2.x plugin API bundled with the
// MKit engine: one answer of a plugin, its message kept as the JSON text JavaScript receives.
package org.apache.cordova.api;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginResult {
	private final Status status;
	private final String message;
	private boolean keepCallback = false;

	public PluginResult(Status status) {
		this(status, status.message);
	}

	public PluginResult(Status status, String message) {
		this.status = status;
		this.message = message == null ? "null" : JSONObject.quote(message);
	}

	public PluginResult(Status status, JSONObject message) {
		this.status = status;
		this.message = message == null ? "null" : message.toString();
	}

	public PluginResult(Status status, JSONArray message) {
		this.status = status;
		this.message = message == null ? "null" : message.toString();
	}

	public PluginResult(Status status, int i) {
		this.status = status;
		this.message = String.valueOf(i);
	}

	/**
	 * A kept result leaves the callback open for later results.
	 */
	public void setKeepCallback(boolean b) {
		this.keepCallback = b;
	}

	public Status getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public boolean getKeepCallback() {
		return keepCallback;
	}

	/**
	 * Cordova has four more statuses (illegal access, instantiation, malformed URL, IO error)
	 * before INVALID_ACTION, so the ordinals differ, and its getStatus returns the ordinal, not
	 * the enum.
	 */
	public enum Status {
		NO_RESULT("No result"),
		OK("OK"),
		CLASS_NOT_FOUND_EXCEPTION("Class not found"),
		INVALID_ACTION("Invalid action"),
		JSON_EXCEPTION("JSON error"),
		ERROR("Error");

		private final String message;

		Status(String message) {
			this.message = message;
		}
	}
}
