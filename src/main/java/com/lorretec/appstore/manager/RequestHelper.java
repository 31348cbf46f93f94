package com.lorretec.appstore.manager;

import android.os.Handler;
import android.os.Looper;

import com.lorretec.appstore.utils.ILog;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the failed items of a round again, the way DownloadManager.prepare sends the first round:
 * a thread named threadName posts performRequest to the main looper.
 */
public class RequestHelper {
	private static final String TAG = "RequestHelper";

	// Pause before a round is sent again, so a server that is down is not asked in a tight loop.
	private static final long RETRY_DELAY = 3000;

	public static void prepareRequest(final IDownLoadManager manager,
			List<DownloadInfo> infos, String threadName) {
		final List<DownloadInfo> retryInfos = new ArrayList<DownloadInfo>(infos);
		ILog.i(TAG, threadName + " : request again ; size = " + retryInfos.size());
		postRetry(new Runnable() {
			@Override
			public void run() {
				manager.performRequest(retryInfos);
			}
		}, threadName);
	}

	/**
	 * Runs task on the main looper after the retry pause, posted from a thread named threadName.
	 */
	public static void postRetry(final Runnable task, String threadName) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(RETRY_DELAY);
				} catch (InterruptedException e) {
					ILog.e(TAG, e.getMessage());
				}
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(task);
			}
		}, threadName);
		thread.start();
	}
}
