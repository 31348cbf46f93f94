package com.lorretec.appstore.bean;

/**
 * 配置文件configure.xml中的应用商店服务器地址
 */
public class Configure {

	/** 应用商店服务器ip */
	private String appstoreIp;

	/** 应用商店服务器端口 */
	private String appstorePort;

	public String getAppstoreIp() {
		return appstoreIp;
	}

	public void setAppstoreIp(String appstoreIp) {
		this.appstoreIp = appstoreIp;
	}

	public String getAppstorePort() {
		return appstorePort;
	}

	public void setAppstorePort(String appstorePort) {
		this.appstorePort = appstorePort;
	}
}
