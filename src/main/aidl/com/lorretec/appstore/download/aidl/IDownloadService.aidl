package com.lorretec.appstore.download.aidl;

import com.lorretec.appstore.download.aidl.AppDownInfo;
import com.lorretec.appstore.download.aidl.IDownloadCallback;

/** 下载服务的 Binder 接口，服务运行在 com.lorretec.appstore.remote 进程 */
interface IDownloadService {
	/** 注册回调，key 为包名或界面名 */
	void registerCallback(String key, IDownloadCallback cb);

	void unregisterCallback(IDownloadCallback cb);

	void startDownload(in AppDownInfo info);

	void stopDownload(String appId);

	void deleteDownload(String appId);

	/** 应用状态，未知时为 -2 */
	int checkStatusApp(String appId);

	/** 改为下载完成状态 */
	void changeStatusApp(String appId);

	/** 包名 -> AppDownInfo */
	Map getAllDownloadMap();
}
