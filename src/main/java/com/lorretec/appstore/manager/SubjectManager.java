/*
 * Keeps an in-memory cache of subject JSON keyed by subject id, loaded from the JSON files in the
 * subject folder when the single shared instance is first made. requestUpdate answers a listener
 * from the cache at once and starts a SubjectDownload unless one is already running for that id;
 * subDownloadList marks running downloads and listenerList holds whom to notify. Results come back
 * through onResponse, which updates the cache, notifies the listener and clears the running mark.
 * requestUpdataList wraps this for a batch, counting answers and then deleting cached subjects the
 * batch did not name.
 */
package com.lorretec.appstore.manager;

import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.constants.Constant;
import com.lorretec.appstore.utils.FileUtil;
import com.lorretec.appstore.utils.ILog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubjectManager implements DownLoadCallBack {

	/**
	 * hashmap<"subId", subject JSON>
	 */
	private HashMap<String, JSONObject> sublist = null;
	/**
	 * One listener per subject id; a later request replaces the earlier one, and entries are not
	 * removed here.
	 */
	private HashMap<String, RequestUpdateListener> listenerList = null;

	/**
	 * hashmap<"subId", DownLoadManager>
	 */
	private HashMap<String, IDownLoadManager> subDownloadList = null;

	private RequestQueue mRequestQueue = null;
	/**
	 * Ids of cached subjects to delete when the current batch ends; null between batches.
	 */
	private List<String> packageList;

	private static SubjectManager mSubjectManager;

	private static final String TAG = "SubjectManager";

	public final static String Suffix = ".json";

	/**
	 * Size of the current batch and how many answers it has had so far; a size of zero means no
	 * batch is being counted.
	 */
	private int appListlenth = 0;
	private int countLenth = 0;

	private boolean isBatchDownload = false;

	private SubjectManager() {
	}

	/**
	 * Lazily builds the instance and loads the disk cache on the first call.
	 */
	public static SubjectManager getInstant() {
		if (mSubjectManager == null) {
			mSubjectManager = new SubjectManager();
			mSubjectManager.init();
		}
		return mSubjectManager;
	}

	private void init() {
		if (sublist == null) {
			sublist = new HashMap<String, JSONObject>();
		}

		if (listenerList == null) {
			listenerList = new HashMap<String, RequestUpdateListener>();
		}

		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(AppStoreApplication
					.getInstance().getApplicationContext());
		}

		if (subDownloadList == null) {
			subDownloadList = new HashMap<String, IDownLoadManager>();
		}

		// Only files ending in .json with a non-empty base name and parseable content are loaded.
		// For 42.json, the name length 7 minus the suffix length 5 leaves the id 42.
		File dir = new File(getLocalSavePath());

		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			ILog.i(TAG, "init file list :[" + i + "] name:" + name);
			if (name != null && name.endsWith(Suffix)) {
				String path = files[i].getAbsolutePath();
				ILog.i(TAG, "init file list :[" + i + "] AbsolutePath:" + path);
				if (name.length() > Suffix.length()) {
					JSONObject subjectJson = getSubjectFromLocal(path);
					if (subjectJson != null) {
						String subId = name.substring(0,
								(name.length() - Suffix.length()));
						ILog.i(TAG, "init file list :[" + i + "] subId:" + subId);
						sublist.put(subId, subjectJson);
					}
					ILog.i(TAG, "init file list :[" + i + "]:" + path + " name:"
							+ name);
				}
			}
		}

	}

	/**
	 * Returns the cached subject for subId, or null when none is cached or subId is null.
	 */
	public JSONObject getLocalLatestSubject(String subId, int start, int count) {
		JSONObject subjectJson = null;
		if (sublist != null && sublist.size() > 0 && subId != null) {
			subjectJson = sublist.get(subId);
		}

		return subjectJson;
	}

	public void requestUpdate(String subId, RequestUpdateListener listener) {
		ILog.i(TAG, "requestUpdate subId:" + subId + " listener:" + listener);
		if (subId != null) {
			// The cached copy goes to the listener first, so it can hear twice: now with the old
			// data and later with the downloaded subject.
			JSONObject localSub = sublist.get(subId);
			if (localSub != null && listener != null) {
				listener.onResult(subId, localSub);
			}
			
			if (subDownloadList.get(subId) != null) {
				ILog.e(TAG, "requestUpdate Sub:" + subId
						+ " is downloading,return the lastSubJson");
				// While a download is running, the listener is registered so that it receives the
				// fresh subject when that download finishes.
				if (listener != null) {
					listenerList.put(subId, listener);
				}
			} else {
				DownloadInfo info = new DownloadInfo();
				info.downLoadUrl = Constant.URLUtil.getAppInfoUrlBy(
						Constant.sTYPE_SUBJECT, 0, 100, subId,
						String.valueOf(0));
				info.name = subId;
				info.cachePath = getLocalSavePath();
				List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
				infos.add(info);
				if (listener != null) {
					// Registered before the download is built, since the SubjectDownload
					// constructor sends its request immediately.
					listenerList.put(subId, listener);
				}

				IDownLoadManager dm = new SubjectDownload(mRequestQueue,
						infos, new WeakReference<DownLoadCallBack>(this));
				// The entry is removed once the subject has answered, failed or not.
				subDownloadList.put(subId, dm);
			}
		} else {
			ILog.e(TAG, "requestUpdate subId is null");
		}
	}

	/**
	 * Batch refresh. Cached subjects missing from subIds are marked for deletion once every listed
	 * subject has answered. A second batch is ignored until the first one finishes.
	 */
	public void requestUpdataList(List<String> subIds, List<RequestUpdateListener> listeners) {
		if(isBatchDownload) {
			return;
		}
		
		// A null or empty list returns without setting the batch flag.
		if (subIds != null && subIds.size() > 0) {
			isBatchDownload = true;
			Iterator<Map.Entry<String, JSONObject>> iter = sublist.entrySet()
					.iterator();
			if (packageList == null) {
				packageList = new ArrayList<String>();
			}

			// For a cache holding A, B and C and a batch of A and D, B and C are queued for
			// deletion.
			while (iter.hasNext()) {
				Map.Entry<String, JSONObject> entry = iter.next();
				String sub = entry.getKey();
				if (!subIds.contains(sub)) {
					packageList.add(sub);
				}
			}

			appListlenth = subIds.size();
			for (int i = 0; i < subIds.size(); i++) {
				String subId = subIds.get(i);
				RequestUpdateListener listener = null;
				// Listeners pair with ids by position; a shorter or null list leaves the remaining
				// ids without a listener.
				if (listeners != null && i < listeners.size()) {
					listener = listeners.get(i);
				}
				
				if(!TextUtils.isEmpty(subId)) {
					requestUpdate(subId,listener);
				} 
			}
		}
	}

	private JSONObject getSubjectFromLocal(String localPath) {
		JSONObject subjectJson = null;
		// Any read or parse failure gives null, which init skips.
		String data = FileUtil.readJsonData(localPath);
		try {
			subjectJson = new JSONObject(data);
		} catch (Exception e) {
			ILog.e(TAG, "getSubjectFromLocal e:" + e);
		}
		return subjectJson;
	}

	public static String getLocalSavePath() {
		return AppStoreApplication.getInstance().getApplicationContext()
				.getFilesDir()
				+ File.separator
				+ "subject"
				+ File.separator;
	}

	public static String getLocalImgPath() {
		// Images go in an img folder under the subject save folder.
		return getLocalSavePath() + File.separator + "img" + File.separator;
	}
	
	private void callBack(String subId) {
		// Sends the freshly cached subject to the registered listener, which stays registered
		// afterwards.
		RequestUpdateListener listener = listenerList.get(subId);
		JSONObject sub = sublist.get(subId);
		if (listener != null) {
			listener.onResult(subId,sub );
		}	
	}

	@Override
	public void onResponse(boolean isOk, Object object) {
		// Every answer advances the batch counter, failed or not, so that the batch ends.
		if (appListlenth > 0) {
			countLenth++;
		}
		// A success payload is the subject JSON whose id key names the cache entry; a failure
		// payload is the id string itself.
		if (isOk && object != null) {
			JSONObject sub = (JSONObject) object;

			try {
				String subId = sub.getString("id");
				sublist.put(subId, sub);

				callBack(subId);

				subDownloadList.remove(subId);
			} catch (JSONException e) {
				e.printStackTrace();
				ILog.i(TAG, "onResponse JSONException:" + e);
			}
		} else {
			// a failed subject carries its id, so that it can be asked for again
			subDownloadList.remove(object);
		}

		if (appListlenth > 0 && countLenth == appListlenth) {
			appListlenth = 0;
			countLenth = 0;

			// Runs once every subject in the batch has answered. It then clears the batch flag so
			// a new batch can start.
			deletAppInfos();
		}
	}

	private void deletAppInfos() {
		// Deletion runs only when both the queue and the cache hold something. A delete that
		// throws keeps that subject's cache entry.
		if (packageList != null && packageList.size() > 0 && sublist != null
				&& sublist.size() > 0) {
			for (String sub : packageList) {
				String filePath = getLocalSavePath() + sub + Suffix;
				File file = new File(filePath);
				
				try {
					FileUtil.deleteAllFile(file);
					
					sublist.remove(sub);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}

		// Clearing these lets the next requestUpdataList call start a new batch.
		packageList = null;
		isBatchDownload = false;
	}


}
