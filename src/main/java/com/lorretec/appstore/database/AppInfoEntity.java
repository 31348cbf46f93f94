package com.lorretec.appstore.database;

/**
 * 应用信息表（T_APP_INFO / T_APPINFO_DATA）的一行。
 * AppInfoDao按字段名反射赋值，字段名和类型须与其列映射一致。
 */
public class AppInfoEntity {

	/** 主键 */
	private long id;

	/** 应用ID */
	private String appId;

	/** 包名 */
	private String packageName;

	/** 分类名称 */
	private String typeName;

	/** 应用名称 */
	private String appName;

	/** 可更新的版本 */
	private String updateVersion;

	/** 版本名 */
	private String version;

	/** 版本号 */
	private String versionCode;

	/** 旧版本 */
	private String oldversion;

	/** 大小 */
	private long size;

	/** 价格 */
	private double price;

	/** 语言 */
	private String language;

	/** 最低系统版本 */
	private String minSystem;

	/** 开发者 */
	private String developer;

	/** 发布时间 */
	private String publishTime;

	/** 评论数 */
	private long commentSize;

	/** 下载次数 */
	private long downloadTimes;

	/** 平均分 */
	private double averageScore;

	/** 描述 */
	private String description;

	/** 安装状态 */
	private String installStatus;

	/** 更新状态 */
	private String updateStatus;

	/** 下载状态 */
	private String downloadStatus;

	/** 下载顺序 */
	private long downloadOrder;

	/** 签名证书ID */
	private String signCertId;

	/** 父分类 */
	private String parentType;

	/** 操作模式 */
	private int opMode;

	/** logo地址 */
	private String appLogos;

	/** 证书ID */
	private String certificateId;

	/** 插入时间 */
	private long appInsertTime;

	public long getId() {
		return id;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getUpdateVersion() {
		return updateVersion;
	}

	public void setUpdateVersion(String updateVersion) {
		this.updateVersion = updateVersion;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public void setOldversion(String oldversion) {
		this.oldversion = oldversion;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getMinSystem() {
		return minSystem;
	}

	public void setMinSystem(String minSystem) {
		this.minSystem = minSystem;
	}

	public String getDeveloper() {
		return developer;
	}

	public void setDeveloper(String developer) {
		this.developer = developer;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public long getCommentSize() {
		return commentSize;
	}

	public void setCommentSize(long commentSize) {
		this.commentSize = commentSize;
	}

	public long getDownloadTimes() {
		return downloadTimes;
	}

	public void setDownloadTimes(long downloadTimes) {
		this.downloadTimes = downloadTimes;
	}

	public double getAverageScore() {
		return averageScore;
	}

	public void setAverageScore(double averageScore) {
		this.averageScore = averageScore;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public String getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(String downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public long getDownloadOrder() {
		return downloadOrder;
	}

	public String getSignCertId() {
		return signCertId;
	}

	public void setSignCertId(String signCertId) {
		this.signCertId = signCertId;
	}

	public String getParentType() {
		return parentType;
	}

	public void setParentType(String parentType) {
		this.parentType = parentType;
	}

	public int getOpMode() {
		return opMode;
	}

	public String getAppLogos() {
		return appLogos;
	}

	public void setAppLogos(String appLogos) {
		this.appLogos = appLogos;
	}

	public String getCertificateId() {
		return certificateId;
	}

	public void setCertificateId(String certificateId) {
		this.certificateId = certificateId;
	}

	public long getAppInsertTime() {
		return appInsertTime;
	}

	public void setAppInsertTime(long appInsertTime) {
		this.appInsertTime = appInsertTime;
	}

	@Override
	public String toString() {
		return "AppInfoEntity [id=" + id
				+ ", appId=" + appId
				+ ", packageName=" + packageName
				+ ", typeName=" + typeName
				+ ", appName=" + appName
				+ ", updateVersion=" + updateVersion
				+ ", version=" + version
				+ ", versionCode=" + versionCode
				+ ", oldversion=" + oldversion
				+ ", size=" + size
				+ ", price=" + price
				+ ", language=" + language
				+ ", minSystem=" + minSystem
				+ ", developer=" + developer
				+ ", publishTime=" + publishTime
				+ ", commentSize=" + commentSize
				+ ", downloadTimes=" + downloadTimes
				+ ", averageScore=" + averageScore
				+ ", description=" + description
				+ ", installStatus=" + installStatus
				+ ", updateStatus=" + updateStatus
				+ ", downloadStatus=" + downloadStatus
				+ ", downloadOrder=" + downloadOrder
				+ ", signCertId=" + signCertId
				+ ", parentType=" + parentType
				+ ", opMode=" + opMode
				+ ", appLogos=" + appLogos
				+ ", certificateId=" + certificateId
				+ ", appInsertTime=" + appInsertTime + "]";
	}
}
