/*
 * Serializable data holder for one app. It keeps the details the server sends, such as id,
 * package, name, download URL, checksum, size and media lists. It also keeps local state: the
 * installed version, file path, status and progress. Every field has a plain getter, and most have
 * setters.
 */
package com.lorretec.appstore.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用信息，字段名与服务器返回的json键一致（Gson解析）
 */
public class AppInfo implements Serializable {

	/**
	 * Fixed at 1, so Java serialization treats older and newer forms of this class as compatible;
	 * an incompatible change to a field's type still stops older data from being read.
	 */
	private static final long serialVersionUID = 1L;

	/** app 的ID */
	private String appId;
	/** app包名 */
	public String appFilePackage;
	/** app的名称 */
	private String name;
	/** 分类 */
	private String appType;
	/** 父分类 */
	private String parentTypeCode;
	/** app 下载地址 */
	private String apkFileUrl;
	/** apk Md5验证码 */
	private String md5apk;
	/** 公司的ID */
	private String certificateId;
	/** 评论个数 */
	private long commentCount;
	/** 开发者 */
	private String developer;
	/** 下载次数 */
	private int downloadCount;
	/** 语言 */
	private String language;
	/** 系统 */
	private String system;
	/** app的价格 */
	private String price;
	/** app的大小 */
	private long size;
	/** app版本号 如1.0.1 */
	private String version;
	/** app的版本号 */
	private String versionCode;
	/** 更新版本 */
	private String updateVersion;
	/** 描述 */
	private String description;
	/** 平均分数 */
	private double averageScore;
	/** 发布时间 */
	private String publishTime;
	/** app的logo列表 */
	private List<String> appLogos;
	/** app海报 */
	private List<String> appPosters;
	/** app截图 */
	private ArrayList<String> appImages;
	/** 专题海报 */
	private String subjectPoster;
	/** 操作：购买，下载，打开，预约,取消预约 */
	private int opMode;

	/** 已安装的老版本 */
	private String oldVersion;
	/** app本地路径 */
	private String localPath;
	/** 本地状态 */
	private AppStatus appStatus;
	/** 下载进度 */
	private int progress;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * appFilePackage is also a public field, so code can change it without this setter.
	 */
	public String getAppFilePackage() {
		return appFilePackage;
	}

	public void setAppFilePackage(String appFilePackage) {
		this.appFilePackage = appFilePackage;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getParentTypeCode() {
		return parentTypeCode;
	}

	public void setParentTypeCode(String parentTypeCode) {
		this.parentTypeCode = parentTypeCode;
	}

	public String getApkFileUrl() {
		return apkFileUrl;
	}

	public void setApkFileUrl(String apkFileUrl) {
		this.apkFileUrl = apkFileUrl;
	}

	/**
	 * md5apk has no setter, so outside this class only reflection such as Gson's fills it; on an
	 * AppInfo built by hand this returns null.
	 */
	public String getMd5apk() {
		return md5apk;
	}

	public String getCertificateId() {
		return certificateId;
	}

	public void setCertificateId(String certificateId) {
		this.certificateId = certificateId;
	}

	/**
	 * commentCount is a long, while downloadCount below is an int.
	 */
	public long getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(long commentCount) {
		this.commentCount = commentCount;
	}

	public String getDeveloper() {
		return developer;
	}

	public void setDeveloper(String developer) {
		this.developer = developer;
	}

	public int getDownloadCount() {
		return downloadCount;
	}

	public void setDownloadCount(int downloadCount) {
		this.downloadCount = downloadCount;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getSystem() {
		return system;
	}

	public void setSystem(String system) {
		this.system = system;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * size is a long and is 0 on a new object.
	 */
	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * versionCode is kept as a string, so parse it before comparing; as text, "10" sorts before
	 * "9".
	 */
	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getUpdateVersion() {
		return updateVersion;
	}

	public void setUpdateVersion(String updateVersion) {
		this.updateVersion = updateVersion;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The average is a double, so format it before showing it.
	 */
	public double getAverageScore() {
		return averageScore;
	}

	public void setAverageScore(double averageScore) {
		this.averageScore = averageScore;
	}

	/**
	 * Like md5apk and subjectPoster, publishTime has no setter and stays null unless reflection
	 * fills it.
	 */
	public String getPublishTime() {
		return publishTime;
	}

	public List<String> getAppLogos() {
		return appLogos;
	}

	public void setAppLogos(List<String> appLogos) {
		this.appLogos = appLogos;
	}

	public List<String> getAppPosters() {
		return appPosters;
	}

	public void setAppPosters(List<String> appPosters) {
		this.appPosters = appPosters;
	}

	/**
	 * Returns the ArrayList itself, the type ScreenshotGridViewAdapter takes, so the same list can
	 * back the screenshot grid without copying.
	 */
	public ArrayList<String> getAppImages() {
		return appImages;
	}

	public void setAppImages(ArrayList<String> appImages) {
		this.appImages = appImages;
	}

	public String getSubjectPoster() {
		return subjectPoster;
	}

	/**
	 * The getter and setter are named openMode, but the field and its json key are opMode; Gson
	 * maps by field name, so renaming the field would change which key fills it.
	 */
	public int getOpenMode() {
		return opMode;
	}

	public void setOpenMode(int openMode) {
		this.opMode = openMode;
	}

	public String getOldVersion() {
		return oldVersion;
	}

	public void setOldVersion(String oldVersion) {
		this.oldVersion = oldVersion;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	/**
	 * Java serialization also writes this field, so an AppStatus value must itself be serializable
	 * for an AppInfo holding it to serialize.
	 */
	public AppStatus getAppStatus() {
		return appStatus;
	}

	public void setAppStatus(AppStatus appStatus) {
		this.appStatus = appStatus;
	}

	/**
	 * Stored as given, with no range check here, so callers keep the value within their own
	 * progress scale.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
	}
}
