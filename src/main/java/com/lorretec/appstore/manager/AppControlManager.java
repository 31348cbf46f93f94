/*
 * Keeps app-info JSON per package, backed by JSON files under the app's files directory, and
 * fetches fresh copies from the server. A single lazily created instance loads the cached files at
 * start and answers requestUpdate from that cache at once. It then starts an AppLoadManager fetch
 * unless one for the package is already in flight. Results arrive in onResponse, which stores the
 * JSON, calls the package's listener and frees the package for another fetch. requestUpdateList
 * runs a batch and counts its answers. When all have come in, it deletes the cached JSON and image
 * folder of each package that was cached but not in the batch.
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

/**
 * 应用信息及图片缓存管理
 *
 */
public class AppControlManager implements DownLoadCallBack{
	
	private static final String TAG = "AppControlManager";
	/**
	 * Holds in-flight fetches by package; an entry blocks a second fetch until onResponse removes
	 * it.
	 */
	private HashMap<String, AppLoadManager> appLoadList = null;
	/**
	 * Holds app info JSON by package, filled from the cached files at start and replaced by each
	 * successful fetch.
	 */
	private HashMap<String, JSONObject> appList = null;
	/**
	 * Holds the listener stored for a package when its fetch starts; callBack looks it up when the
	 * result arrives.
	 */
	private HashMap<String, RequestUpdateListener> listenerList = null;
	private static AppControlManager mAppControlManager = null;
	private RequestQueue mRequestQueue = null;
	/**
	 * Holds the number of answers that ends the current batch; zero means no batch is running, and
	 * onResponse then counts nothing.
	 */
	private int appListlenth = 0;
	private int countLenth = 0;
	private boolean isBatchDownload = false;
	/**
	 * Holds cached packages that are not named in the current batch; deletAppInfos removes them
	 * when the batch ends.
	 */
	private List<String> packageList;

	private AppControlManager() {
	}

	public static AppControlManager getInstant() {

		// Created on first use; init then builds the queue and maps and loads the cached JSON
		// files, so getLocalAppInfo can answer right away.
		if (mAppControlManager == null) {
			mAppControlManager = new AppControlManager();
			
			mAppControlManager.init();
		}

		return mAppControlManager;
	}

	private void init() {

		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(AppStoreApplication
					.getInstance().getApplicationContext());
		}

		if (appLoadList == null) {
			appLoadList = new HashMap<String, AppLoadManager>();
		}

		if (appList == null) {
			appList = new HashMap<String, JSONObject>();
		}
		if (listenerList == null) {

			listenerList = new HashMap<String, RequestUpdateListener>();

		}

		getAppInfoFromLocal();
	}

	public JSONObject getLocalAppInfo(String appFilePackage) {

		if (appFilePackage != null) {
			if (appList != null && appList.size() > 0) {
				return appList.get(appFilePackage);
			}
		}
		return null;
	}
	/**
	 * Returns null when the file cannot be parsed; the error is logged and the caller skips that
	 * file.
	 */
	private JSONObject getAppInfoFromLocal(String localPath)
	{
		//读取本地数据
		String data = FileUtil.readJsonData(localPath);
		
		JSONObject appJson = null;
		
		try
		{
			appJson = new JSONObject(data);
			
		}catch(Exception e)
		{
			ILog.e(TAG, "getSubjectFromLocal e:"+e);
		}
		
		
		return appJson;
		
	}

	public void requestUpdate(String appFilePackage,
			RequestUpdateListener listener) {

		if (appFilePackage != null) {

			AppLoadManager alm = null;
			JSONObject appJson = appList.get(appFilePackage);

			// Cached info is delivered at once, so a listener may be called twice: now with the
			// cached copy and later with the fresh one.
			if (appJson != null) {

				if (listener != null) {
					listener.onResult(appFilePackage, appJson);
				}
			}

			// 防止重复请求

			alm = appLoadList.get(appFilePackage);

			// When a fetch for this package is already running, only the cached answer is given
			// and this listener is not stored.
			if (alm == null) {

				String url = getAppDownloadUrl(appFilePackage);

				if (!TextUtils.isEmpty(url)) {

					if (listener != null) {
						// Stored before the request starts, because callBack reads it when
						// onResponse arrives.
						listenerList.put(appFilePackage, listener);
					}
					DownloadInfo info = new DownloadInfo();
					info.name = appFilePackage;
					info.downLoadUrl = url;
					
					alm = new AppLoadManager(
							mRequestQueue,info, new WeakReference<DownLoadCallBack>(this));
					
					alm.requestUpdate(appFilePackage);

					appLoadList.put(appFilePackage, alm);

				}

			}

		}

	}

	/**
	 * Only one batch runs at a time, and calls made during a batch are ignored. The flag is
	 * cleared in deletAppInfos, which runs only after every package in the batch has answered.
	 */
	public void requestUpdateList(List<String> appPackages,List<RequestUpdateListener> listeners) {

		if (isBatchDownload == true) {
			return;
		}
		
		if (appPackages != null && appPackages.size() > 0) {
			isBatchDownload = true;
			Iterator<Map.Entry<String, JSONObject>> iter = appList.entrySet()
					.iterator();
			if (packageList == null) {
				packageList = new ArrayList<String>();
			}
			// 判断appPackages 中有没有要删除的appPackage
			while (iter.hasNext()) {
				Map.Entry<String, JSONObject> entry = iter.next();
				String appPackage = entry.getKey();

				// For example, cached a, b and c with a batch of [b, d] put a and c in
				// packageList.
				if (!appPackages.contains(appPackage)) {
					// 过滤appList里多余的app对应信息
					packageList.add(appPackage);

				}

			}

			// The batch counts as done when this many responses arrive. For example, a 3-package
			// batch finishes on the third answer, failed or not.
			appListlenth = appPackages.size();
			for (int i=0;i<appPackages.size();i++) {
				
				RequestUpdateListener listener = null;
				String appFilePackage = appPackages.get(i);
				
				// Listeners pair with packages by index; a null or shorter listener list leaves
				// the remaining packages without one.
				if( listeners!=null&&i<listeners.size() )
				{
					listener = listeners.get(i);
				}
				
				if (!TextUtils.isEmpty(appFilePackage)) {

					requestUpdate(appFilePackage, listener);

				}

			}

		}

	}

	/**
	 * Builds the URL as the base plus "packageName=" and the package, so "com.a.b" gives base +
	 * "packageName=com.a.b". A null package gives null, which requestUpdate treats as no URL.
	 */
	private String getAppDownloadUrl(String appFilePackage) {

		String url = null;

		if (appFilePackage != null) {

			StringBuffer urlBuffer = new StringBuffer();

			urlBuffer.append(Constant.URLUtil.sGET_APPINFO_PACKAGE).append(
					"packageName=");

			urlBuffer.append(appFilePackage);

			url = urlBuffer.toString();
		}

		return url;

	}

	/**
	 * Gives the cache root "<files dir>/app/". Each package keeps a "<package>.json" file and a
	 * "<package>/" folder here.
	 */
	public static String getLocalSavePath() {

	
			return AppStoreApplication
					.getInstance()
					.getApplicationContext().getFilesDir()
					+ File.separator + "app" + File.separator;

		

	}

	/**
	 * For example, "com.a" gives "<files dir>/app/com.a/img/", under which AppDownload adds one
	 * folder per image kind.
	 */
	public static String getLocalImgPath(String appFilePackage) {

		return getLocalSavePath() + appFilePackage + File.separator + "img"
				+ File.separator;

	}

	private void callBack(String appFilePackage) {
		JSONObject appJson = null;

		// The listener is looked up, not removed, so it also receives later results for this
		// package.
		RequestUpdateListener listener = listenerList.get(appFilePackage);

		appJson = appList.get(appFilePackage);

		if (listener != null) {
			listener.onResult(appFilePackage, appJson);
		}

	}

	@Override
	public void onResponse(boolean isOk, Object object) {

		// Every answer is counted, failed or not, so that the batch ends.
		if( appListlenth>0 )
		{
			countLenth++;
		}

		if (isOk) {

			JSONObject json = (JSONObject) object;

			String appFilePackage;
			try {
				// Removing the package from appLoadList lets a later requestUpdate fetch it again.
				appFilePackage = json.getString("appFilePackage");
				appList.put(appFilePackage, json);
				callBack(appFilePackage);
				appLoadList.remove(appFilePackage);
			} catch (JSONException e) {
				e.printStackTrace();
				ILog.i(TAG, "onResponse JSONException:"+e);
			}

		} else {
			// a failed request carries its package
			appLoadList.remove(object);
		}
		
		// Reaching the count ends the batch: the counters reset first, then stale packages are
		// deleted and the batch flag is cleared.
		if( appListlenth>0&&countLenth == appListlenth )
		{
			appListlenth = 0;
			countLenth = 0;
			
			deletAppInfos();
			
		}

	}

	/**
	 * Loads each "<package>.json" in the cache root, so "com.a.json" becomes key "com.a". A file
	 * named only ".json" fails the length test, and files that cannot be parsed are left out.
	 */
	private void getAppInfoFromLocal() {

		
		//加载本地数据
		File dir = new File(getLocalSavePath());
		String localPath = null;

		// listFiles gives null when the folder does not exist, and the loop condition treats that
		// as no files.
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {

			String name = files[i].getName();
			ILog.i(TAG,"init file list :["+i+"] name:"+name);
			
			if (name == null || (name.endsWith(".json") == false) ) {
				continue;
			}

			localPath = files[i].getAbsolutePath();
			
			ILog.i(TAG,"init file list :["+i+"] AbsolutePath:"+localPath);

			if (name.length() > ".json".length()) {
				
				JSONObject gasr = getAppInfoFromLocal(localPath);
				if( gasr!=null )
				{
					String appPackageName = name.substring(0,
							name.length() - ".json".length());
					
					ILog.i(TAG,"init file list :["+i+"] appFilePackage:"+appPackageName);
					appList.put(appPackageName, gasr);
					
				}
				
					ILog.i(TAG,"init file list :["+i+"]:" + localPath + " name:" + name);
			}

		}

	}

	// 删除不再需要的应用信息及图片
	private void deletAppInfos() {
		
		// Nothing is deleted unless both collections have entries, but the batch state below is
		// reset either way.
		if( packageList!=null&&packageList.size()>0&&appList!=null&&appList.size()>0 )
		{
			for (String appPackage : packageList) {
				
				String dirPath = getLocalSavePath() + appPackage;
				String filePath = dirPath + ".json";
				File file = new File(filePath);
				File fileDir = new File(dirPath);
				
				try {
					// Both the JSON file and the image folder are removed; if either delete
					// throws, the package stays in appList.
					FileUtil.deleteAllFile(file);
					FileUtil.deleteAllFile(fileDir);
					
					appList.remove(appPackage);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
		
		packageList = null;
		
		isBatchDownload = false;
		
		
	}

}
