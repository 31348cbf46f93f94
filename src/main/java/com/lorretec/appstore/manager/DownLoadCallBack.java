package com.lorretec.appstore.manager;

/**
 * 
 * @ClassName DownLoadCallBack
 * @Description 网络回调
 */
public interface DownLoadCallBack {
	/**
	 * isSuccess reports the overall result, and object carries the result data, such as the
	 * DownloadInfo list from DownloadManager.
	 */
	void onResponse(boolean isSuccess,Object object);
}
