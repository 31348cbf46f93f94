/*
 * Drives one package's fetch for AppControlManager. The constructor wraps the single DownloadInfo
 * in a list and creates an AppDownload that reports back here, and requestUpdate starts the fetch.
 * onCallback handles both phases of AppDownload: the info JSON, which is saved and starts the
 * image downloads, and the image completion, which passes the saved JSON to the owner.
 */
package com.lorretec.appstore.manager;

import com.android.volley.RequestQueue;
import com.lorretec.appstore.utils.FileUtil;
import com.lorretec.appstore.utils.ILog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppLoadManager implements DownloadListener{

	private RequestQueue mRequestQueue = null;
	private AppDownload mAppDownload = null;
	private List<DownloadInfo> infos;
	private JSONObject appJson;
	/**
	 * Weak so that this manager does not keep its owner alive; once the owner is collected,
	 * results are dropped.
	 */
	private WeakReference<DownLoadCallBack> mCallBack;
	
	public AppLoadManager(RequestQueue mRequestQueue, DownloadInfo info, WeakReference<DownLoadCallBack> callBack) {
		
		infos = new ArrayList<DownloadInfo>();
		this.mRequestQueue = mRequestQueue;
		mAppDownload = new AppDownload(mRequestQueue,this);
		mCallBack = callBack;
		infos.add(info);
		
	}

	
	/**
	 * The argument is not used; the package travels as the DownloadInfo name, which is used as the
	 * request tag.
	 */
	protected void requestUpdate(String appFilePackage) {
		mAppDownload.performRequest(infos);
	}

	@Override
	public void onCallback(boolean isOk, String appFilePackage,
			JSONObject result) {
		
		ILog.i("Tag","appFilePackage: "+appFilePackage+",result: "+result);
		
		// A false isOk marks the info-JSON phase. With the app in it, it saves "<package>.json"
		// and then starts the image downloads; without, the owner is told of the failure.
		if(!isOk && appFilePackage != null && result != null && result.has("appFilePackage")){
			
			// For example, "com.a" is saved as "<files dir>/app/com.a.json", the file
			// AppControlManager loads at start.
			String filePath = AppControlManager.getLocalSavePath()+ appFilePackage + ".json";
			
			FileUtil.writeJsonData(filePath, result.toString());
			
			// Kept so that the later image-completion call, whose result is null, can forward this
			// JSON.
			appJson = result;
			
			mAppDownload.updateImages(result);
			
		} else if (!isOk && mCallBack != null) {
			DownLoadCallBack callBack = mCallBack.get();
			if (callBack != null) {
				callBack.onResponse(false, appFilePackage);
			}
		}
			
		
		// Image completion is forwarded only after an info JSON has been saved, and the owner
		// receives that JSON, not the image list.
		if(isOk && appJson != null && mCallBack != null ){
			
			DownLoadCallBack callBack = mCallBack.get();
			if( callBack != null ){
				callBack.onResponse(isOk, appJson);
			}
						
		}
		
		
	}
}
