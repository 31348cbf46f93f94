package com.lorretec.appstore.manager;

import com.lorretec.appstore.bean.StatusInfo;
import com.lorretec.appstore.utils.ILog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Brings a list of apps and subjects up to date in one go: items of type "app" (by package) go to
 * AppControlManager, items of type "subject" (by id) to SubjectManager, as one batch each. Each
 * answer reaches the registered listener as {"id","type","status","data"}; status is 1 when the
 * data is held (data is then its json) and 0 when it is not.
 */
public class DownloadStatus {
	private static final String TAG = "DownloadStatus";

	public static final String TYPE_APP = "app";
	public static final String TYPE_SUBJECT = "subject";

	private static DownloadStatus mDownloadStatus;

	private DownloadStatusListener mListener;

	private DownloadStatus() {
	}

	public static DownloadStatus getInstant() {
		if (mDownloadStatus == null) {
			mDownloadStatus = new DownloadStatus();
		}
		return mDownloadStatus;
	}

	public void registerListener(DownloadStatusListener listener) {
		mListener = listener;
	}

	public void download(List<StatusInfo> infos) {
		List<String> appPackages = new ArrayList<String>();
		List<RequestUpdateListener> appListeners = new ArrayList<RequestUpdateListener>();
		List<String> subIds = new ArrayList<String>();
		List<RequestUpdateListener> subListeners = new ArrayList<RequestUpdateListener>();

		RequestUpdateListener appListener = new StatusUpdateListener(TYPE_APP);
		RequestUpdateListener subListener = new StatusUpdateListener(TYPE_SUBJECT);
		for (StatusInfo info : infos) {
			if (TYPE_APP.equals(info.getType())) {
				appPackages.add(info.getId());
				appListeners.add(appListener);
			} else if (TYPE_SUBJECT.equals(info.getType())) {
				subIds.add(info.getId());
				subListeners.add(subListener);
			} else {
				ILog.e(TAG, "unknown type : " + info.getType() + " ; id = " + info.getId());
			}
		}

		ILog.i(TAG, "download app size = " + appPackages.size() + " ; subject size = " + subIds.size());
		if (!appPackages.isEmpty()) {
			AppControlManager.getInstant().requestUpdateList(appPackages, appListeners);
		}
		if (!subIds.isEmpty()) {
			SubjectManager.getInstant().requestUpdataList(subIds, subListeners);
		}
	}

	private void notifyStatus(String id, String type, JSONObject data) {
		DownloadStatusListener listener = mListener;
		if (listener == null) {
			ILog.i(TAG, "no listener ; id = " + id);
			return;
		}
		JSONObject status = new JSONObject();
		try {
			status.put("id", id);
			status.put("type", type);
			status.put("status", data != null ? 1 : 0);
			if (data != null) {
				status.put("data", data);
			}
		} catch (JSONException e) {
			ILog.e(TAG, e.getMessage());
		}
		listener.onStatusChange(status);
	}

	private class StatusUpdateListener implements RequestUpdateListener {
		private final String mType;

		StatusUpdateListener(String type) {
			mType = type;
		}

		@Override
		public void onResult(String id, JSONObject data) {
			notifyStatus(id, mType, data);
		}
	}
}
