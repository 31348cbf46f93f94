package com.lorretec.appstore.download.aidl;

/** 下载服务的回调接口 */
interface IDownloadCallback {
	void onStartDownload(String pckName);

	/** 下载进度：count 为总大小，current 为已下载大小 */
	void onLoading(String pckName, long count, long current);

	void onSuccessDownload(String pckName);

	void onFailDownload(String pckName, int failType);

	void onStartInstall(String pckName);

	void onSuccessInstall(String pckName);

	void onFailInstall(String pckName, int failType);
}
