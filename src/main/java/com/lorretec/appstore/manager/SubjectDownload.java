/*
 * Fetches one subject's listing over Volley, turns it into a compact subject JSON, and then
 * fetches the poster and app-icon images before reporting back. The constructor sends the request
 * at once for the first DownloadInfo, whose name is the subject id and also the request tag. On a
 * good reply, addOrUpdateList fills the shared subObject field and hands the image list to a
 * DownloadManager with this object as its callback. That result runs through response, which saves
 * subObject to disk on success and passes either subObject or the subject id to the weakly held
 * caller.
 */
package com.lorretec.appstore.manager;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.bean.Coordinate;
import com.lorretec.appstore.bean.GetAppSubjectResponse;
import com.lorretec.appstore.bean.Reward;
import com.lorretec.appstore.bean.SubjectPoster;
import com.lorretec.appstore.utils.FileUtil;
import com.lorretec.appstore.utils.ILog;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectDownload implements IDownLoadManager, DownLoadCallBack{

	/**
	 * Only element 0 is ever read; its name is the subject id used for the request tag, the saved
	 * file name and the failure payload.
	 */
	private List<DownloadInfo> downloadInfo = new ArrayList<DownloadInfo>();
	private RequestQueue mRequestQueue;
	/**
	 * Built up across addOrUpdateList and sent whole by response; it holds the id, poster,
	 * localPoster and resultList keys.
	 */
	private JSONObject subObject = new JSONObject();

	/**
	 * Held weakly so that a released listener is not kept alive; response only logs when it is
	 * gone.
	 */
	private WeakReference<DownLoadCallBack> mCallBack;

	private static final String TAG = "SubjectManager";

	public SubjectDownload(RequestQueue queue, List<DownloadInfo> downloadInfo,
			WeakReference<DownLoadCallBack> callBack) {
		super();
		this.downloadInfo = downloadInfo;
		this.mRequestQueue = queue;
		this.mCallBack = callBack;
        // Network work starts from the constructor, so a new instance needs no further call to
        // run.
        performRequest(downloadInfo);

	}

	@Override
	public void prepare() {

	}

	@Override
	public void performRequest(final List<DownloadInfo> infos) {
		// A null or empty list is reported as a failure straight away.
		if (infos != null && infos.size() >= 1) {
			final DownloadInfo info = infos.get(0);
			JsonObjectRequest objectRequest = new JsonObjectRequest(
					info.downLoadUrl, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(Request<?> r, JSONObject response) {
							// the request is tagged with the subject id
							String sId = (String) r.getTag();
							ILog.i(TAG,
									"subject download JsonObjectRequest onResponse SubId:"
											+ sId);
							
							if (response != null) {
								try {
									// The payload sits as a string under resultObject and is
									// parsed a second time by Gson in addOrUpdateList.
									String data = response
											.getString("resultObject");
									addOrUpdateList(sId, data);
								} catch (JSONException e) {
									e.printStackTrace();
									ILog.e(TAG,
											"Can't get GetAppSubjectResponse,JSONException:"
													+ e);
									response(false);
								}
							} else {
								response(false);
							}
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(Object r, VolleyError error) {
							ILog.i(TAG, "error:" + error);
							// On error the same list is passed to RequestHelper.prepareRequest
							// with this instance, instead of reporting failure here.
							RequestHelper.prepareRequest(
									SubjectDownload.this, infos,
									"Image-request-Thread");
						}
					});
			// Tagging with info.name is what lets onResponse recover the subject id.
			objectRequest.setTag(info.name);
			mRequestQueue.add(objectRequest);
		} else {
			ILog.e(TAG, "infos is null");
			
			response(false);
		}
	}

	@Override
	public void feedback() {

	}

	/**
	 * Turns the resultObject text into subObject and collects image downloads. It reports failure
	 * when either argument is null, when Gson gives no object, when the app list is empty or when
	 * no image was queued; otherwise the outcome arrives later through onResponse from the image
	 * DownloadManager.
	 */
	private void addOrUpdateList(String subId, String data) {
		if(subId == null || data == null) {
			ILog.e(TAG, "addOrUpdateList subId :" + subId + " data:" + data);
			response(false);
			return;
		}
		
		ILog.i(TAG, "data:" + data);
		GetAppSubjectResponse gsr = null;
		try {
			// A parse exception is only logged; gsr stays null and the else branch below reports
			// failure.
			gsr = new Gson().fromJson(data, GetAppSubjectResponse.class);
		} catch (Exception e) {
			ILog.e(TAG, "addOrUpdateList Exception :" + e);
		}

		if (gsr != null) {
			ILog.i(TAG, "addOrUpdateList app list :" + gsr.getResultList());
			ILog.i(TAG, "addOrUpdateList img :" + gsr.getImage());
			ILog.i(TAG,
					"addOrUpdateList getCurrentPage :"
							+ gsr.getCurrentPage());

			try {
				// The id goes in first so that the saved object and the manager's cache key match
				// the request tag.
				subObject.put("id", subId);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (gsr.getResultList() != null && gsr.getResultList().size() > 0) {
				// download poster's img
				SubjectPoster poster = gsr.getPoster();
				JSONObject subPosterObject = new JSONObject();
				JSONObject subLocalPosterObject = new JSONObject();
				List<DownloadInfo> imgInfos = new ArrayList<DownloadInfo>();
				try {
					// With no poster in the reply, subObject still gets empty poster and
					// localPoster objects.
					if (poster == null) {
						poster = new SubjectPoster();
					} else {
						// Download background img
						if (poster.getBackground() != null
								&& !TextUtils
										.isEmpty(poster.getBackground())) {
							ILog.i(TAG,
									"addOrUpdateList subId:" + subId
											+ " poster.getBackground():"
											+ poster.getBackground());

							DownloadInfo info = new DownloadInfo();
							info.downLoadUrl = poster.getBackground();
							info.cachePath = SubjectManager
									.getLocalImgPath();

							imgInfos.add(info);
							
							// poster keeps the remote URLs while localPoster keeps the cache paths
							// for the same images, under the same keys.
							subPosterObject.put("background", info.downLoadUrl);
							subLocalPosterObject.put("background",
									info.getLocalFullPath());
						}

						// Download suspension img
						if (poster.getSuspension() != null
								&& !TextUtils.isEmpty(poster
										.getSuspension())) {
							ILog.i(TAG,
									"addOrUpdateList subId:" + subId
											+ " poster.getSuspension():"
											+ poster.getSuspension());

							DownloadInfo info = new DownloadInfo();
							info.downLoadUrl = poster.getSuspension();
							info.cachePath = SubjectManager
									.getLocalImgPath();
							imgInfos.add(info);
							
							subPosterObject.put("suspension", info.downLoadUrl);
							subLocalPosterObject.put("suspension",
									info.getLocalFullPath());
						}

						// Suspension coordinates go only into localPoster, each as an object with
						// x and y.
						Coordinate start = poster.getSuspensionStart();
						if (start != null) {
							JSONObject startObject = new JSONObject();
							startObject.put("x", start.getX());
							startObject.put("y", start.getY());
							subLocalPosterObject.put("suspensionStart",
									startObject);
						}

						Coordinate end = poster.getSuspensionEnd();
						if (end != null) {
							JSONObject endObject = new JSONObject();
							endObject.put("x", end.getX());
							endObject.put("y", end.getY());
							subLocalPosterObject.put("suspensionEnd",
									endObject);
						}
					}
					subObject.put("poster", subPosterObject);
					subObject.put("localPoster", subLocalPosterObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// app list to add apps
				JSONArray appListJson = new JSONArray();
				// Each app with a non-null first logo becomes one resultList entry; apps with no
				// logos or a null first logo are left out of the list.
				for (AppInfo ai : gsr.getResultList()) {
					// download app icon img
					List<String> logos = ai.getAppLogos();
					if (logos != null && logos.size() > 0) {
						DownloadInfo appIconInfo = new DownloadInfo();
						if (logos.get(0) != null) {
							// Only the first logo of each app is fetched.
							appIconInfo.downLoadUrl = logos.get(0);
							ILog.i(TAG,
									"addOrUpdateList name :" + ai.getName());
							ILog.i(TAG,
									"addOrUpdateList img :" + logos.get(0));
							appIconInfo.cachePath = SubjectManager
									.getLocalImgPath();
							imgInfos.add(appIconInfo);
							
							JSONObject appInfoObject = new JSONObject();

							try {
								appInfoObject.put("appFilePackage",
										ai.getAppFilePackage());
								appInfoObject.put("averageScore",
										ai.getAverageScore());
								appInfoObject.put("name", ai.getName());
								appInfoObject.put("opMode", ai.getOpenMode());
								appInfoObject.put("description",
										ai.getDescription());
								appInfoObject.put("size", ai.getSize());
								appInfoObject.put("downloadCount",
										ai.getDownloadCount());
								
								appInfoObject.put("logo",appIconInfo.downLoadUrl);
								appInfoObject.put("localLogo",appIconInfo.getLocalFullPath());

								// When the server sends no rewards, a fallback is read from the
								// asset tmpSub/<subId>/rewardList.json. Once stored in gsr, later
								// apps reuse that list instead of reading the asset again.
								if (gsr.getRewardList() == null) {
									String rewardJsonText = FileUtil
											.getFromAssets(
													"tmpSub/" + getSubId() + "/rewardList.json",
													AppStoreApplication
															.getInstance()
															.getApplicationContext());
									if (rewardJsonText != null) {
										JSONObject rewardJson;

										// Malformed asset text throws JSONException, which the
										// catch below swallows, so only this app's entry is
										// dropped.
										rewardJson = new JSONObject(rewardJsonText);

										JSONArray rewardArray = rewardJson
												.getJSONArray("rewardList");
										ILog.i(TAG,
												"addOrUpdateList rwajj length:"
														+ rewardArray.length());
										gsr.setRewardList(new ArrayList<Reward>());
										for (int i = 0; rewardArray != null
												&& i < rewardArray
														.length(); i++) {
											JSONObject jb = (JSONObject) rewardArray
													.get(i);

											int level = jb.getInt("level");
											String appFilePackage = jb
													.getString("appFilePackage");

											Reward rw = new Reward();
											rw.setAppFilePackage(appFilePackage);
											rw.setLevel(level);
											gsr.getRewardList().add(rw);
										}
										
									}

								}

								if (gsr.getRewardList() != null) {
									for (Reward rw : gsr.getRewardList()) {
										ILog.i(TAG,
												"addOrUpdateList Reward level :"
														+ rw.getLevel()
														+ " package:"
														+ rw.getAppFilePackage());
										// Matching is by package name; if several rewards share a
										// package, the last one's level wins.
										if (rw.getAppFilePackage().equals(
												ai.getAppFilePackage())) {
											appInfoObject.put("rewardLevel", rw.getLevel());
										}
									}
								}

								appListJson.put(appInfoObject);
								// The same array is put again after every app, so the key always
								// holds the list built so far.
								subObject.put("resultList", appListJson);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					} else {
						ILog.i(TAG, "addOrUpdateList can't get logo");
					}
				}
				// Images are fetched only when at least one URL was collected; their combined
				// result comes back through onResponse.
				if (imgInfos != null && imgInfos.size() > 0) {

					new DownloadManager(mRequestQueue, imgInfos,
							new WeakReference<DownLoadCallBack>(this))
							.start();
				} else {
					// Reached when the poster gave no image and no app had a usable logo.
					response(false);
				}

			} else {
				ILog.e(TAG,
						"addOrUpdateList can't get appinfolist:"
								+ subId);
				response(false);
			}
		} else {
			ILog.e(TAG, "addOrUpdateList can't get GetAppSubjectResponse");
			response(false);
		}
	}

	/**
	 * On success subObject is saved to <save path><subId>.json before the callback is made.
	 * Failures write nothing and pass on the subject id.
	 */
	private void response(boolean isOk) {
		// For subject 42 and a save folder ending in subject/, the file is subject/42.json, the
		// name init later parses back into the id.
		if(isOk) {
			String filePath = SubjectManager.getLocalSavePath()
					+ downloadInfo.get(0).name + SubjectManager.Suffix;
			FileUtil.writeJsonData(filePath, subObject.toString());
		}
		
		if (mCallBack != null) {
			DownLoadCallBack callBack = mCallBack.get();
			if (callBack != null) {
				// Success passes the JSONObject and failure passes the id string; SubjectManager
				// uses either one to clear its running-download entry.
				callBack.onResponse(isOk, isOk ? subObject : getSubId());
			} else {
				ILog.e(TAG,
						"response can't fine callback subObject:"
								+ subObject.toString());
			}
		} else {
			ILog.e(TAG, "response can't fine callback subObject:"
					+ subObject.toString());
		}
	}

	@Override
	public void onResponse(boolean isOk, Object object) {
		// Receives the image DownloadManager's overall result and forwards only the flag; its
		// payload is ignored.
		response(isOk);
	}

	private String getSubId() {
		return downloadInfo.get(0).name;
	}
}
