/*
 * Fetches one app's info JSON with Volley and then its images. performRequest requests the first
 * DownloadInfo's URL and takes the "resultObject" from the answer. It builds image download
 * entries from that object and hands the JSON to the DownloadListener with isOk false.
 * AppLoadManager, as the listener, then calls updateImages, which starts a DownloadManager over
 * those entries. When the images finish, DownloadManager calls onResponse, which reports isOk
 * true. getDownloadInfos also writes each image's local path into the JSON, so the copy the
 * listener saves already points at the cache files.
 */
package com.lorretec.appstore.manager;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDownload implements DownLoadCallBack,IDownLoadManager{

	private RequestQueue mRequestQueue;
	
	/**
	 * Holds the last "resultObject" received, after getDownloadInfos has added local paths to it.
	 */
	private JSONObject jsonData;

	/**
	 * Holds the image entries built from the last info answer.
	 */
	private List<DownloadInfo> imgInfos;
	private DownloadListener listener;

	public AppDownload() {

	}

	public AppDownload(RequestQueue mRequestQueue, DownloadListener listener) {
		this.mRequestQueue = mRequestQueue;
		this.listener = listener;
	}

	/**
	 * The data argument is not read; the entries come from imgInfos, set by the last info answer
	 * in performRequest, so this must run after that answer.
	 */
	protected void updateImages(JSONObject data) {

		if (imgInfos != null && imgInfos.size() > 0) {
			DownloadManager mImageManager = new DownloadManager(mRequestQueue,
					imgInfos, new WeakReference<DownLoadCallBack>(this));
			mImageManager.start();
			
		}
	}

	/**
	 * Returns an empty list and leaves data unchanged when "appFilePackage" is missing, since
	 * getString throws before anything is added. A failure later keeps the entries built so far
	 * but adds no local arrays to data.
	 */
	private List<DownloadInfo> getDownloadInfos(JSONObject data) {

		List<DownloadInfo> infos = new ArrayList<DownloadInfo>();

		if (data != null) {
			try {
				DownloadInfo info;
				String appFilePackage = data.getString("appFilePackage");

				JSONArray appImages = data.optJSONArray("appImages");
				JSONArray localAppImages = new JSONArray();

				String url;
				// Empty URLs are skipped, so localAppImages may be shorter than appImages: ["u1",
				// "", "u2"] gives two entries. Files go under getLocalImgPath plus "appImages/",
				// e.g. "<files dir>/app/com.a/img/appImages/".
				for (int i = 0; appImages!=null&&i < appImages.length(); i++) {

					info = new DownloadInfo();

					url = appImages.getString(i);
					if (!TextUtils.isEmpty(url)) {

						
						info.downLoadUrl = appImages.getString(i);
						info.cachePath = AppControlManager.getLocalImgPath(appFilePackage)+ "appImages" + File.separator ;
						localAppImages.put(info.getLocalFullPath());
						
						infos.add(info);
					}
				}
				
				
				JSONArray appLogos = data.optJSONArray("appLogos");
				JSONArray localAppLogos = new JSONArray();

				// Uses the same scheme as the images, with an "appLogos/" folder and the
				// localAppLogos list.
				for (int i = 0; appLogos!=null&&i < appLogos.length(); i++) {

					info = new DownloadInfo();

					url = appLogos.getString(i);
					if (!TextUtils.isEmpty(url)) {

						
						info.downLoadUrl = appLogos.getString(i);
						info.cachePath = AppControlManager.getLocalImgPath(appFilePackage)+ "appLogos" + File.separator ;
						localAppLogos.put(info.getLocalFullPath());
						
						infos.add(info);
						
					}
				}
				
				JSONArray appPosters = data.optJSONArray("appPosters");
				JSONArray localAppPosters = new JSONArray();

				// Uses the same scheme again for posters, under "appPosters/".
				for (int i = 0; appPosters!=null&&i < appPosters.length(); i++) {

					info = new DownloadInfo();
					
					url = appPosters.getString(i);
					if (!TextUtils.isEmpty(url)) {

						
						info.downLoadUrl = url;
						info.cachePath = AppControlManager.getLocalImgPath(appFilePackage)+ "appPosters" + File.separator ;
						localAppPosters.put(info.getLocalFullPath());
						
						infos.add(info);
					}
					
				
				}
				
				JSONObject evalJson = data.optJSONObject("evaluation");
				if(evalJson!=null) {
					
					
					// optString returns an empty string when bMap is absent, so the entry is
					// skipped and the rest of the parsing continues.
					String bMap = evalJson.optString("bMap");
					if(!TextUtils.isEmpty(bMap)) {
						
					
						DownloadInfo infoEvalJson = new DownloadInfo();
						
						
						infoEvalJson.downLoadUrl = evalJson.getString("bMap");
						infoEvalJson.cachePath = AppControlManager.getLocalImgPath(appFilePackage)+ "evaluation" + File.separator ;
						
						// The local path is written into the nested evaluation object as
						// "localMap", next to its bMap URL.
						evalJson.put("localMap", infoEvalJson.getLocalFullPath() );
						
						infos.add(infoEvalJson);
					}
				}
				
				JSONObject activityJson = data.optJSONObject("activity");
				if(activityJson!=null) {
					
					String bMap = activityJson.optString("bMap");
					if(!TextUtils.isEmpty(bMap)) {
						
						DownloadInfo infoActivity = new DownloadInfo();
						
						String url2 = activityJson.getString("bMap");
						
						
						
						infoActivity.downLoadUrl = activityJson.getString("bMap");
						
						if(!TextUtils.isEmpty(url2)) {
						
							infoActivity.cachePath = AppControlManager.getLocalImgPath(appFilePackage)+ "activity" + File.separator ;
							activityJson.put("localMap", infoActivity.getLocalFullPath() );
							infos.add(infoActivity);
						}
					}
				}
				// The local path lists are added to the JSON itself, so the copy AppLoadManager
				// saves, and AppControlManager later reads, carries them.
				data.put("localAppImages", localAppImages);
				data.put("localAppLogos", localAppLogos);
				data.put("localAppPosters", localAppPosters);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return infos;
	}

	@Override
	public void onResponse(boolean isOk, Object object) {

		// The object is the DownloadInfo list that DownloadManager hands back when the image
		// downloads end.
		List<DownloadInfo> imgInfos = (List<DownloadInfo>) object;

		for (DownloadInfo info : imgInfos) {
		}

		//只要完成不管成功失败都为true
		listener.onCallback(true,null/* 只有图片了，这里什么都不返回 */, null);
	}

	@Override
	public void prepare() {
		
		
		
	}

	@Override
	public void performRequest(final List<DownloadInfo> infos) {
		
		if(infos!=null&&infos.size()>0)
		{
			// Only the first entry is requested; AppLoadManager always passes a one-entry list.
			final DownloadInfo info = infos.get(0);
		
			JsonObjectRequest objectRequest = new JsonObjectRequest(
					info.downLoadUrl, null, new Response.Listener<JSONObject>() {
	
						@Override
						public void onResponse(Request<?> r, JSONObject response) {
							String appFilePackage = (String) r.getTag();
	
							if (response != null) {
								try {
									// getJSONObject throws when "resultObject" is missing, which
									// leads to the null result in the catch below.
									jsonData = response.getJSONObject("resultObject");
	
									// Image entries are built, and local paths added to jsonData,
									// before the listener sees it, so the saved JSON already has
									// them.
									imgInfos = getDownloadInfos(jsonData);
									
									if(listener!=null){
										listener.onCallback(false,appFilePackage,jsonData);
										
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
									// an answer without the app: the listener learns of the failure
									if(listener!=null){
										listener.onCallback(false,appFilePackage,null);
									}
								}
							}
						}
					}, new Response.ErrorListener() {
	
						@Override
						public void onErrorResponse(Object r, VolleyError error) {
	
							// On a network error, this object and the same list go to
							// RequestHelper.prepareRequest; no listener is called here.
							RequestHelper.prepareRequest(AppDownload.this,
									infos, "Image-request-Thread");
	
						}
					});
			// The tag carries the package name, which the success handler reads back as
			// appFilePackage.
			objectRequest.setTag(info.name);
			mRequestQueue.add(objectRequest);
		}
	
	}

	@Override
	public void feedback() {
		
	}
}
