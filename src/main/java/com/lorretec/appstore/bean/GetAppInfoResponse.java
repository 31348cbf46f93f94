package com.lorretec.appstore.bean;

/**
 * 单个应用详情应答
 * json: respseStatus, respseDesc, resultObject{AppInfo}
 */
public class GetAppInfoResponse {

	/** 应答码 */
	private int respseStatus;
	/** 应答描述 */
	private String respseDesc;
	/** 应用详情，setResultList写入、getAppInfo读出的是同一个对象 */
	private AppInfo appInfo;

	public void setRespseStatus(int respseStatus) {
		this.respseStatus = respseStatus;
	}

	public void setRespseDesc(String respseDesc) {
		this.respseDesc = respseDesc;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void setResultList(AppInfo appInfo) {
		this.appInfo = appInfo;
	}
}
