/*
 * Describes one file to download: its URL and a cache directory under the app's files directory,
 * where the file is saved under a name hashed from the URL.
 */
package com.lorretec.appstore.manager;

import com.lorretec.appstore.application.AppStoreApplication;

public class DownloadInfo {
	public String name;			//名称
	public long id;
	public String downLoadUrl;	//下载地址
	public String cachePath = AppStoreApplication.getInstance().getApplicationContext().getFilesDir()+"/imgcache/";
	public String status;		//状态

	/**
	 * 获取全路径
	 */
	public String getLocalFullPath() {
		return cachePath + this.saveName();
	}

	/**
	 * 保存名称
	 */
	public String saveName(){
		return FileGenRequest.hashKeyForDisk(downLoadUrl);
	}
}
