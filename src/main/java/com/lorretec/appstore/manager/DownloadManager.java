/*
 * Downloads a batch of files into local cache paths through a Volley queue and reports the outcome
 * to a weakly held DownLoadCallBack. start posts performRequest to the main thread. performRequest
 * skips entries whose file already exists, sends one FileGenRequest per remaining entry, and
 * counts successes and failures. Once every request has answered, failures go back to
 * RequestHelper.prepareRequest for another round. The callback gets false if an error finishes a
 * round with no successes, and true when a round ends with no failures.
 */
package com.lorretec.appstore.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorretec.appstore.utils.FileUtil;
import com.lorretec.appstore.utils.ILog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 图片下载管理器
 * 
 * @ClassName DownloadManager
 */
public class DownloadManager implements IDownLoadManager {

	private static final String TAG = "ImageDownloadManager";

	// 请求队列
	private RequestQueue mQueue;
	// 图片路径信息
	private final List<DownloadInfo> mInfos = new ArrayList<DownloadInfo>();
	// 回调
	private WeakReference<DownLoadCallBack> mCallBack;

	/**
	 * Holding the callback through a WeakReference means a callback that has been garbage
	 * collected is silently skipped by response.
	 */
	public DownloadManager(RequestQueue queue, List<DownloadInfo> infos,
			WeakReference<DownLoadCallBack> callBack) {
		mQueue = queue;
		// Copies the caller's list into mInfos, so later changes to that list do not alter this
		// batch.
		mInfos.addAll(infos);
		mCallBack = callBack;
	}

	public void start() {
		prepare();
	}

	@Override
	public void prepare() {
		// 在子线程中把请求投递到主线程执行
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						performRequest(mInfos);
					}
				});
			}
		}, "doParse-download-item-thread");
		thread.start();
	}

	@Override
	public void performRequest(List<DownloadInfo> infos) {
		List<DownloadInfo> tempInfos = new ArrayList<DownloadInfo>();
		// A null or empty batch reports failure; a batch whose files all exist already reports
		// success without any request.
		if (infos == null || infos.isEmpty()) {
			ILog.i(TAG, "no any images need to download !");
			response(false);
			return;
		} else {
			// 去除已存在的文件
			Iterator<DownloadInfo> infoIterator = infos.iterator();
			while (infoIterator.hasNext()) {
				DownloadInfo info = infoIterator.next();
				String path = info.getLocalFullPath();
				if (!TextUtils.isEmpty(path) && !FileUtil.isExit(path)) {
					tempInfos.add(info);
				}
			}

			if (tempInfos.size() == 0) {
				feedback();
				return;
			}
		}

		// size fixes how many answers to wait for; each listener compares it with failures plus
		// successes after adding its own entry.
		final int size = tempInfos.size();
		ILog.d(TAG, "startDownLoadImage ; size = " + size);
		final List<DownloadInfo> failedInfos = new ArrayList<DownloadInfo>();
		final List<DownloadInfo> responseInfos = new ArrayList<DownloadInfo>();
		Response.Listener<Boolean> imageListener = new Response.Listener<Boolean>() {
			@Override
			public void onResponse(Request<?> request, Boolean response) {
				Object object = request.getTag();
				DownloadInfo info = (DownloadInfo) object;
				// 保存返回数据
				responseInfos.add(info);
				int failedSize = failedInfos.size();
				int responseOkSize = responseInfos.size();
				// 全部请求结束后进行统计：有失败的图片则重新加载，否则回调成功
				if (size == failedSize + responseOkSize) {
					if (failedSize != 0) {
						RequestHelper.prepareRequest(DownloadManager.this,
								failedInfos, "Image-request-Thread");
						ILog.d(TAG, " startDownLoadImage over ! imageListener failedSize = " + failedSize);
					} else {
						ILog.d(TAG, "download images ok !");
						feedback();
					}
				}
			}
		};

		// 下载图片失败的处理
		Response.ErrorListener imageErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(Object requestObject,
					VolleyError error) {
				FileGenRequest request = (FileGenRequest) requestObject;
				DownloadInfo info = (DownloadInfo) request.getTag();
				ILog.e(TAG, "download image failed; name=" + info.name + " ;url:" + info.downLoadUrl);
				// 存入失败
				failedInfos.add(info);
				int failedSize = failedInfos.size();
				int responseOkSize = responseInfos.size();
				if (size == failedSize + responseOkSize) {
					// 对整个图片的下载进程进行一次统计
					ILog.e(TAG, " DownLoadImage failed size =  "	+ failedInfos.size());
					// Retrying stops when a whole round fails. For example, 3 requests with 0
					// successes report false, while 2 successes and 1 failure resend only the
					// failed entry.
					if (responseOkSize == 0) {
						response(false);
						return;
					}
					RequestHelper.prepareRequest(DownloadManager.this, failedInfos, "Image-request-Thread");
				}
			}
		};

		Iterator<DownloadInfo> infoIterator = tempInfos.iterator();
		while (infoIterator.hasNext()) {
			DownloadInfo info = infoIterator.next();
			FileGenRequest request = new FileGenRequest(Request.Method.GET,info.downLoadUrl, imageListener,imageErrorListener);
			request.setRootDir(info.cachePath);
			request.setTag(info);
			// Each request gets a 5000 ms timeout, no Volley retries and no caching; retrying
			// happens only as whole rounds through the listeners above.
			mQueue.add(request.setRetryPolicy(
					new DefaultRetryPolicy(
							5000, 0, 0f))
					.setShouldCache(false));
		}
		ILog.e(TAG, "start download images ; size = " + tempInfos.size());
	}

	@Override
	public void feedback() {
		response(true);
	}

	private void response(boolean isOk) {
		if (mCallBack == null)
			return;
		DownLoadCallBack downLoadCallBack = mCallBack.get();
		if (downLoadCallBack == null)
			return;
		// Always passes the full original list, including entries whose files were already cached.
		downLoadCallBack.onResponse(isOk,mInfos);
	}

}
