/*
 * Template for download rounds in which subclasses supply prepare, performRequest and feedback.
 * Subclasses call prepareRequest with the items that failed, so those items are sent again through
 * a posted Runnable. One retry counter serves every call on the instance. Once it reaches three,
 * any later prepareRequest goes straight to feedback.
 */
package com.galtedex.download.control.managers;

import android.content.Context;

import com.galtedex.download.model.Info;
import com.galtedex.download.tools.ILog;
import com.lorretec.appstore.manager.RequestHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the download rounds: prepare builds the first round, performRequest sends a round,
 * prepareRequest sends the failed items of a round again, feedback reports the end.
 */
public abstract class AbsDownLoadManager {
	private static final String TAG = "AbsDownLoadManager";

	// A failed item gets this many more rounds; after that the manager reports what it has.
	private static final int MAX_RETRY_TIMES = 3;

	/**
	 * Private and only ever increased here, so the limit counts retries over the whole life of the
	 * instance, not per item or per round.
	 */
	private int mRetryTimes = 0;

	public abstract void prepare();

	public abstract void feedback();

	public abstract void performRequest(List<Info> infos);

	/**
	 * Sends infos again on the main thread after a pause, posted from a thread named threadName
	 * (as RequestHelper does for the app store); once the rounds are used up it calls feedback
	 * instead.
	 */
	protected void prepareRequest(Context context, List<Info> infos, String threadName) {
		if (mRetryTimes >= MAX_RETRY_TIMES) {
			ILog.e(TAG, threadName + " : " + infos.size() + " items still failed after "
					+ mRetryTimes + " retries !");
			feedback();
			return;
		}
		mRetryTimes++;
		ILog.i(TAG, threadName + " : retry " + mRetryTimes + " ; size = " + infos.size());

		// Copied before posting so the caller may clear or reuse its own list before the Runnable
		// runs.
		final List<Info> retryInfos = new ArrayList<Info>(infos);
		RequestHelper.postRetry(new Runnable() {
			@Override
			public void run() {
				performRequest(retryInfos);
			}
		}, threadName);
	}
}
