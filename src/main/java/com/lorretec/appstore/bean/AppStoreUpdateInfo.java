package com.lorretec.appstore.bean;

/**
 * 应用商店客户端升级信息（getAppStoreUpgradeInfo应答的resultObject）
 */
public class AppStoreUpdateInfo {

	/** 升级包大小 */
	private String packagesize;
	/** 升级说明 */
	private String updatedetail;
	/** 升级包md5 */
	private String updatemd5;
	/** 升级类型 */
	private String updatetype;
	/** 升级包地址 */
	private String updateurl;
	/** 升级版本名 */
	private String updateversion;
	/** 升级版本号 */
	private String updateversioncode;

	public void setPackagesize(String packagesize) {
		this.packagesize = packagesize;
	}

	public String getUpdatedetail() {
		return updatedetail;
	}

	public void setUpdatedetail(String updatedetail) {
		this.updatedetail = updatedetail;
	}

	public String getUpdatemd5() {
		return updatemd5;
	}

	public void setUpdatemd5(String updatemd5) {
		this.updatemd5 = updatemd5;
	}

	public String getUpdatetype() {
		return updatetype;
	}

	public void setUpdatetype(String updatetype) {
		this.updatetype = updatetype;
	}

	public String getUpdateurl() {
		return updateurl;
	}

	public void setUpdateurl(String updateurl) {
		this.updateurl = updateurl;
	}

	public String getUpdateversion() {
		return updateversion;
	}

	public void setUpdateversion(String updateversion) {
		this.updateversion = updateversion;
	}

	public String getUpdateversioncode() {
		return updateversioncode;
	}

	public void setUpdateversioncode(String updateversioncode) {
		this.updateversioncode = updateversioncode;
	}
}
