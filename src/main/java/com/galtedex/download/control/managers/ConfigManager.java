/*
 * Fetches the logo (marquee) configuration and its images. start reads the saved config JSON and
 * picks the marquee version to send, using "0" when there is no usable saved config or the logo
 * image check fails. prepare builds the URL and queues a JSON request on the shared Volley queue.
 * A non-empty marquee list makes the raw JSON get written and each bgImage get downloaded as a
 * file named logoN. Once every image request has finished, failed ones go to prepareRequest and
 * full success sets mIsUpdate. feedback stops and releases the queue and reports mIsUpdate to the
 * weakly held callback.
 */
package com.galtedex.download.control.managers;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galtedex.download.control.request.ConfigImageRequest;
import com.galtedex.download.control.request.ExtGsonRequest;
import com.galtedex.download.inteface.ConfigFileCallBack;
import com.galtedex.download.model.ConfigBean;
import com.galtedex.download.model.ConfigImageBean;
import com.galtedex.download.model.Info;
import com.galtedex.download.model.SystemBeen;
import com.galtedex.download.tools.FileManager;
import com.galtedex.download.tools.ILog;
import com.galtedex.download.tools.NetUrl;
import com.galtedex.download.tools.PathNavigator;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConfigManager extends AbsDownLoadManager {
	private static final String TAG = "ConifgManager";

	/**
	 * Sent as the type argument when building the logo URL.
	 */
	private String mType = "1";

	/**
	 * Reported by feedback; it becomes true only when every image in the list downloads.
	 */
	private boolean mIsUpdate = false;

	private Context mContext;

	private RequestQueue mQueue;

	private SystemBeen mBeen;

	/**
	 * Weakly held, so this manager does not keep the callback alive; if it has been collected,
	 * feedback reports nothing.
	 */
	private WeakReference<ConfigFileCallBack> mCallBack;

	private String mLogoUrl;

	private String mRootPath;

	private String mMarqueeVersion;

	public ConfigManager(Context context, RequestQueue queue, SystemBeen been,
			WeakReference<ConfigFileCallBack> callBack) {
		mContext = context;
		mQueue = queue;
		mBeen = been;
		mCallBack = callBack;

		mRootPath = PathNavigator.getLogoConfigFilesPath(mContext);
	}

	public void start() {
		String path = PathNavigator.getLogoJSonPath(mContext);
		String oldJson = FileManager.readJsonData(path);
		// A missing or empty saved config means there is no local version, so "0" is requested.
		if (TextUtils.isEmpty(oldJson)) {
			mMarqueeVersion = "0";
			prepare();
		} else {
			ILog.d(TAG, "oldJson = " + oldJson);
			Gson gson = new Gson();
			ConfigBean configBean = gson.fromJson(oldJson, ConfigBean.class);
			// If parsing yields no object, the saved config is treated as absent.
			if (configBean == null) {
				mMarqueeVersion = "0";
				prepare();
			} else {

				mMarqueeVersion = configBean.getMarqueeVersion();
				boolean isFileOk = FileManager
						.checkFileIsOk(PathNavigator
								.getLogoImagePath(mContext));
				// A saved version is kept only if it is non-empty and the logo image path check
				// passes; otherwise "0" is used.
				if (TextUtils.isEmpty(mMarqueeVersion) || !isFileOk) {
					// 版本号有问题或图片不存在
					ILog.i(TAG,
							"logo json version is null or logo image is not in files !");

					mMarqueeVersion = "0";
				}

				prepare();
			}
		}
	}

	@Override
	public void feedback() {
		// After feedback, mQueue is null, so a manager is not reused once it has reported.
		mQueue.stop();
		mQueue = null;

		ConfigFileCallBack callBack = mCallBack.get();

		if (callBack != null) {
			callBack.onConfigFileResponse(mIsUpdate);
		}
	}

	@Override
	public void prepare() {
		// The URL must be built first, because performRequestJson reads mLogoUrl.
		prepareLogoUrl();
		performRequestJson();
	}

	private void prepareLogoUrl() {
		mLogoUrl = NetUrl.getLogoUrl(mBeen.getSysVersionCode(),
				mBeen.getPlatform(), mBeen.getCityCode(), mMarqueeVersion,
				mType);
	}

	private void performRequestJson() {
		/**
		 * success listener
		 */
		Response.Listener<ConfigBean> listener = new Response.Listener<ConfigBean>() {

			@Override
			public void onResponse(Request<?> request, ConfigBean response) {
				// The cast exposes the raw response text, which doParseJson saves to disk
				// unchanged.
				ExtGsonRequest<?> extRequest = (ExtGsonRequest<?>) request;
				doParseJson(extRequest.getJson(), response);
			}

		};

		/**
		 * error listener
		 */
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(Object request, VolleyError error) {
				// Any error on the config request ends the run with no update.
				mIsUpdate = false;

				feedback();
			}
		};

		ILog.d(TAG, "get config logo url : " + mLogoUrl);
		ExtGsonRequest<ConfigBean> mRequest = new ExtGsonRequest<ConfigBean>(
				mLogoUrl, ConfigBean.class, null, listener, errorListener);

		// 3000 ms timeout, 3 retries and a backoff multiplier of 0, so up to four attempts of
		// about 3 s each.
		mRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 3, 0f));
		// Response caching is off, so every check goes to the network.
		mRequest.setShouldCache(false);

		mQueue.add(mRequest);
	}

	/**
	 * parse json
	 * 
	 * @param json
	 * @param response
	 */
	private void doParseJson(String json, ConfigBean response) {
		if (response == null || json == null) {
			mIsUpdate = false;

			feedback();
			return;
		}

		List<ConfigImageBean> configList = response.getMarqueeList();
		if (configList == null || configList.isEmpty()) {
			ILog.d(TAG, "no any logo need upate !");

			mIsUpdate = false;
			feedback();
		} else {
			// write file path json
			FileManager.toFile(json.getBytes(), mRootPath, "json");

			List<Info> list = new ArrayList<Info>();
			Info info = null;
			int i = 0;
			for (ConfigImageBean imageBean : configList) {
				String downLoadUrl = imageBean.getBgImage();
				// The index counts every entry, so logoN lines up with the Nth entry and with the
				// logoN paths built in ResDownloadManger; an entry without an image has no file.
				int index = i++;
				if (TextUtils.isEmpty(downLoadUrl))
					continue;

				info = new Info();
				info.downLoadUrl = downLoadUrl;
				info.name = "logo" + index;

				list.add(info);
			}

			performRequest(list);
		}
	}

	@Override
	public void performRequest(final List<Info> infos) {
		// An empty list happens when no entry had a bgImage; that counts as no update.
		if (infos == null || infos.isEmpty()) {
			mIsUpdate = false;

			feedback();
			return;
		}

		// Completion is detected when successes plus failures reach size, so both listeners share
		// these two lists.
		final int size = infos.size();
		ILog.d(TAG, "need download config image size = " + size);

		final List<Info> failedInfos = new ArrayList<Info>();
		final List<Info> sucessInfos = new ArrayList<Info>();

		Response.Listener<Boolean> listner = new Response.Listener<Boolean>() {

			@Override
			public void onResponse(Request<?> request, Boolean response) {
				Info info = (Info) request.getTag();
				sucessInfos.add(info);

				int sucessSize = sucessInfos.size();
				int failedSize = failedInfos.size();
				// Example with size 3: success, failure, success, so the third callback sees 2 + 1
				// == 3 with failedSize 1, and the one failed Info goes to prepareRequest.
				if (size == sucessSize + failedSize) {
					if (failedSize != 0) {
						prepareRequest(mContext, failedInfos,
								"config-image-download");
					} else {
						// success
						mIsUpdate = true;

						feedback();
					}
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(Object requestObject, VolleyError error) {
				// The error object is cast back to the image request so its tag can give the
				// failing Info.
				ConfigImageRequest request = (ConfigImageRequest) requestObject;
				Info info = (Info) request.getTag();

				StringBuffer ErrorMessage = new StringBuffer();
				ErrorMessage.append(" DownLoadImage failed error :");
				ErrorMessage.append(error.getClass().getSimpleName());
				ErrorMessage.append("; url : ");
				ErrorMessage.append(info.downLoadUrl);
				ILog.e(TAG, ErrorMessage.toString());

				failedInfos.add(info);

				int failedSize = failedInfos.size();
				int sucessSize = sucessInfos.size();
				// When the last completion is a failure, failedInfos is non-empty, so this path
				// always hands off to prepareRequest and never sets mIsUpdate.
				if (size == failedSize + sucessSize) {
					prepareRequest(mContext, failedInfos,
							"config-image-download");
				}
			}
		};

		ConfigImageRequest request = null;
		for (Info info : infos) {
			request = new ConfigImageRequest(Request.Method.GET, info.downLoadUrl,
					listner, errorListener);
			// Each image is saved as mRootPath/logoN, and its Info is the tag both listeners read
			// back.
			request.setRootDir(mRootPath);
			request.setFileName(info.name);
			request.setTag(info);
			// 5000 ms timeout, 5 retries, no backoff growth.
			request.setRetryPolicy(new DefaultRetryPolicy(5000, 5, 0f));
			request.setShouldCache(false);

			mQueue.add(request);
		}
	}

}
