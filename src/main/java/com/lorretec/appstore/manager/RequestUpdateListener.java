package com.lorretec.appstore.manager;

import org.json.JSONObject;

/**
 * Told the data of one app (by package) or one subject (by id); data is null when none is held.
 */
public interface RequestUpdateListener {
	void onResult(String id, JSONObject data);
}
