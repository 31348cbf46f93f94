/*
 * Applies freshly downloaded tab contents on a worker thread. It records each Info's result in
 * DataCollector, lowers its own thread priority, clears discarded cached images and tells the
 * ClearImageCallBack on the main thread. When a RoleInfo with tabs is given, it then hands each
 * tab to the registered view-update callback one at a time, 1.5 s apart, and reports progress with
 * keys 24 and 25. A RoleInfo whose tab list is null or empty makes the task do nothing at all.
 */
package com.galtedex.download.refresh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galtedex.download.control.managers.ImageCacheManager;
import com.galtedex.download.inteface.ClearImageCallBack;
import com.galtedex.download.inteface.DownloadMessageListener;
import com.galtedex.download.inteface.INotifyViewUdateCallBack;
import com.galtedex.download.model.Info;
import com.galtedex.download.model.RoleInfo;
import com.galtedex.download.model.TabInfo;
import com.galtedex.download.tools.DataCollector;
import com.galtedex.download.tools.ILog;
import com.galtedex.download.tools.IntefaceHelper;
import com.galtedex.download.tools.PathNavigator;

import java.lang.ref.WeakReference;
import java.util.List;

public class RefreshTask implements Runnable {
	private static final String TAG = "RefreshTask";
	private Context mContext;
	private final RoleInfo mRoleInfo;
	private List<Info> mInfos;
	/**
	 * Held weakly so that a pending task does not keep the callback's owner alive.
	 */
	private WeakReference<ClearImageCallBack> mCallback;
	private DownloadMessageListener mDownloadMessageListener;

	public RefreshTask(Context context, RoleInfo roleInfo, List<Info> infos,
			WeakReference<ClearImageCallBack> callback,
			DownloadMessageListener downloadMessageListener) {
		this.mContext = context;
		this.mRoleInfo = roleInfo;
		this.mInfos = infos;
		this.mCallback = callback;
		this.mDownloadMessageListener = downloadMessageListener;
	}

	@Override
	public void run() {
		// Without a role only the contents and the image cache are refreshed; no tab view updates
		// are sent.
		if (mRoleInfo == null) {
			updateTabInfo(mInfos);
			// Lowers the priority of whichever thread runs this task, and that thread keeps the
			// lower priority after run returns.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			new ImageCacheManager(mContext, mInfos).clearDiscardImage();
			notifyClearImage();
		} else {
			List<TabInfo> tagInfos = mRoleInfo.getTabList();
			if (tagInfos != null && !tagInfos.isEmpty()) {
				updateTabInfo(mInfos);
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				new ImageCacheManager(mContext, mInfos).clearDiscardImage();
				notifyClearImage();
				notifychanged(mRoleInfo, tagInfos);
			}
		}
	}

	/**
	 * Keys are the tab ids cast to int, so only ids within int range map one-to-one.
	 */
	private void updateTabInfo(List<Info> infos) {
		DataCollector dataCollector = DataCollector.getInstance();
		for (Info info : infos) {
			dataCollector.setTabInfoContents((int)info.tabId, info.result);
		}

	}

	/**
	 * Nothing is posted once the callback has been collected; posting to the main looper makes
	 * finishClearImage run on the UI thread.
	 */
	private void notifyClearImage() {
		final ClearImageCallBack callBack = mCallback.get();
		if (callBack != null) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					callBack.finishClearImage();
				}
			});
		}
	}

	/**
	 * Returns without any action when no update callback is registered or it has already been
	 * collected.
	 */
	private void notifychanged(RoleInfo mRoleInfo, List<TabInfo> tagInfos) {
		WeakReference<INotifyViewUdateCallBack> callbackWeakRef = IntefaceHelper
				.getInstance().getNotifyUpdateViewCallBack();
		if (callbackWeakRef != null) {
			INotifyViewUdateCallBack callBack = callbackWeakRef.get();
			if (callBack != null) {
				if (!tagInfos.isEmpty()) {
					DataCollector dataCollector = DataCollector.getInstance();
					for (TabInfo tabInfo : tagInfos) {
						long tagId = tabInfo.getTabId();
						String message = " start update tab name = "
								+ tabInfo.getTabName() + " ; id = "
								+ tabInfo.getTabId();
						ILog.d(TAG, message);
						// Each tab is stored in DataCollector under its int-cast id before the
						// callback is told to update it.
						dataCollector.setUpdateTabInfo((int)tagId, tabInfo);
						callBack.beginUpdate(tabInfo);
						reportMsg(24, message);
						// Space out the tab updates
						try {
							// Blocks this worker for 1.5 s after every tab, so four tabs take
							// about 6 s before the final report; an interrupt is only logged and
							// the loop moves on.
							Thread.sleep(1500);
						} catch (InterruptedException e) {
							ILog.e(TAG, e.getMessage());
						}
					}
					// The completion report (key 25) carries the directory that role tabs are
					// currently loaded from.
					String mString = " notifychanged  ok ! ; load path = "
							+ PathNavigator.getLoadRoleTabFilePath(mContext);
					reportMsg(25, mString);
					ILog.i(TAG, mString);
				}
			}
		}
	}

	/**
	 * The message listener is optional; with none set, reports are dropped.
	 */
	private void reportMsg(int key, String tag) {
		if (mDownloadMessageListener != null) {
			mDownloadMessageListener.reportMsg(key, tag);
		}
	}

}
