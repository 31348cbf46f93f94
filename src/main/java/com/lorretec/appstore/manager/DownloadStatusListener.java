package com.lorretec.appstore.manager;

import org.json.JSONObject;

/**
 * Receives one status object per item of DownloadStatus.download: {"id","type","status","data"}.
 */
public interface DownloadStatusListener {
	void onStatusChange(JSONObject status);
}
