package com.lorretec.appstore.bean;

import java.io.Serializable;

/**
 * 应用在本地的状态：下载、安装、更新状态（取值见Constant中的*_STATUS）
 */
public class AppStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 下载状态 */
	private String downloadStatus;

	/** 安装状态 */
	private String installStatus;

	/** 更新状态 */
	private String updateStatus;

	public String getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(String downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public String getInstallStatus() {
		return installStatus;
	}

	public void setInstallStatus(String installStatus) {
		this.installStatus = installStatus;
	}

	public String getUpdateStatus() {
		return updateStatus;
	}

	public void setUpdateStatus(String updateStatus) {
		this.updateStatus = updateStatus;
	}
}
