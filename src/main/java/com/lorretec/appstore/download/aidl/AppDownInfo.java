/*
 * Carries one store app's catalogue details and its local download state, and moves them between
 * processes as a Parcelable. Most data fields are public and also have plain getters and setters,
 * while localPath, isDelete, status and percentage are private and reached only through accessors.
 * writeToParcel and readFromParcel must list the fields in exactly the same order and types.
 * CREATOR rebuilds an instance by running readFromParcel on a fresh object.
 */
package com.lorretec.appstore.download.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AppDownInfo implements Parcelable {

	/** app 的ID */
	public String appId;

	/** app包名 */
	public String appFilePackage;
	/**1 apk 2 game 3 电子书 */
	public String appType;
	/** app图片 */

	public List<String> appPosters = new ArrayList<String>();

	/**下载平均分数 */
	public double averageScore;

	/** 发布时间 */
	public String publishTime;
	/** 下载次数 */
	public int downloadCount;
	/** app 对应的图片集合 */
	public List<String> appImages = new ArrayList<String>();
	/** app的版本号 */
	public String versionCode;
	/** 公司的ID */
	public String certificateId;

	/** app的logo列表 */
	public List<String> appLogos = new ArrayList<String>();

	/**评论个数*/
	public long commentCount;

	/**app版本号 如1.0.1*/
	public String version;

	/** app的大小 */
	public long size;

	/** app的价格 */
	public String price;

	/** 语言 */
	public String language;

	/** 手机 */
	public String system;

	/** 开发者 */
	public String developer;

	/** 描述 */
	public String description;

	/** app的名称 */
	public String name;
	/**app 下载地址*/
	public String apkFileUrl;
	/**apk Md5验证码*/
	public String md5apk;

	/**父分类*/
	public String parentTypeCode;

	/**下载模式 */
	public int opMode;

	/**老版本的为空 */
	public String oldVersion="";
	/** app本地路径 */
	private String localPath;


	/** 是否已经删除 */
	private boolean isDelete;

	/**
	 * 删除特殊操作
	 */
	public boolean isDelete() {
		return isDelete;
	}

	/**
	 * 删除特殊操作
	 */
	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public AppDownInfo() {
		super();
	}

	/**
	 * Field initializers run before this body, so appPosters, appImages and appLogos are already
	 * empty lists when readFromParcel fills them. oldVersion and isDelete are not in the Parcel,
	 * so oldVersion keeps its initial value and isDelete stays false.
	 */
	private AppDownInfo(Parcel in) {
		readFromParcel(in);
	}

	/** 操作：购买，下载，打开，预约爱,取消预约 */
	public int getOpenMode() {
		// Same value as the public opMode field; only the accessor names differ from the field
		// name.
		return opMode;
	}

	public void setOpenMode(int OpenMode) {
		this.opMode = OpenMode;
	}

	/** -2为默认 -1未下载任务任务  0等待下载 1 下载中 2下载完成 */
	private int status=-2;

	/**
	 * Starts at -2 until set; other values used in this code come from Constant's STATUS_ codes,
	 * for example changeStatusApp sets STATUS_DOWN_DONE (2).
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/** 用来显示app的百分比 */
	private String percentage="0";

	/**
	 * Text, not a number: it starts as "0" and the service sets it to an empty string once a
	 * download is marked done.
	 */
	public String getPercentage() {
		return percentage;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public List<String> getAppPosters() {
		return appPosters;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show up here and in the next
	 * Parcel write.
	 */
	public void setAppPosters(List<String> appPosters) {
		this.appPosters = appPosters;
	}

	public double getAverageScore() {
		return averageScore;
	}

	public void setAverageScore(double averageScore) {
		this.averageScore = averageScore;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public int getDownloadCount() {
		return downloadCount;
	}

	public void setDownloadCount(int downloadCount) {
		this.downloadCount = downloadCount;
	}

	public List<String> getAppImages() {
		return appImages;
	}

	public void setAppImages(List<String> appImages) {
		this.appImages = appImages;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getCertificateId() {
		return certificateId;
	}

	public void setCertificateId(String certificateId) {
		this.certificateId = certificateId;
	}

	public List<String> getAppLogos() {
		return appLogos;
	}

	public void setAppLogos(List<String> appLogos) {
		this.appLogos = appLogos;
	}

	public long getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(long commentCount) {
		this.commentCount = commentCount;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getAppFilePackage() {
		return appFilePackage;
	}

	public void setAppFilePackage(String appFilePackage) {
		this.appFilePackage = appFilePackage;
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

	public String getDeveloper() {
		return developer;
	}

	public void setDeveloper(String developer) {
		this.developer = developer;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getApkFileUrl() {
		return apkFileUrl;
	}

	public void setApkFileUrl(String apkFileUrl) {
		this.apkFileUrl = apkFileUrl;
	}

	public String getMd5apk() {
		return md5apk;
	}

	public void setMd5apk(String md5apk) {
		this.md5apk = md5apk;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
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
	 * Returns 0 because none of the written fields carries a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes scalars and strings first and the three string lists last. The sequence is a
	 * positional format, so inserting, removing or reordering a line here needs the same change in
	 * readFromParcel, or every later field is read from the wrong offset. oldVersion and isDelete
	 * are never written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appId);
		dest.writeString(appFilePackage);
		dest.writeString(appType);
		dest.writeString(name);
		dest.writeString(version);
		dest.writeString(versionCode);
		dest.writeLong(size);
		dest.writeString(price);
		dest.writeString(language);
		dest.writeString(system);
		dest.writeString(developer);
		dest.writeLong(commentCount);
		dest.writeInt(downloadCount);
		dest.writeDouble(averageScore);
		dest.writeString(description);
		dest.writeString(publishTime);
		dest.writeString(certificateId);
		dest.writeString(parentTypeCode);
		dest.writeInt(opMode);
		dest.writeString(apkFileUrl);
		dest.writeString(md5apk);
		dest.writeString(localPath);
		dest.writeString(percentage);
		dest.writeInt(status);
		// The list order is posters, images, logos, and readFromParcel relies on it.
		dest.writeStringList(appPosters);
		dest.writeStringList(appImages);
		dest.writeStringList(appLogos);
	}

	/**
	 * Public so that an existing object can be refilled. Reads are positional and must mirror
	 * writeToParcel exactly: status is the 24th value read and must be read as an int, because
	 * writeToParcel's 24th value is writeInt(status).
	 */
	public void readFromParcel(Parcel in) {
		appId = in.readString();
		appFilePackage=in.readString();
		appType = in.readString();
		name = in.readString();
		version = in.readString();
		versionCode = in.readString();
		size = in.readLong();
		price = in.readString();
		language = in.readString();
		system = in.readString();
		developer = in.readString();
		commentCount=in.readLong();
		downloadCount=in.readInt();
		averageScore=in.readDouble();
		description=in.readString();
		publishTime=in.readString();
		certificateId=in.readString();
		parentTypeCode=in.readString();
		opMode=in.readInt();
		apkFileUrl=in.readString();
		md5apk=in.readString();
		localPath=in.readString();
		percentage=in.readString();
		status=in.readInt();
		// readStringList fills the list the field already holds rather than creating one, so
		// precondition: all three list fields must be non-null here. On the constructor path the
		// field initializers guarantee this.
		in.readStringList(appPosters);
		in.readStringList(appImages);
		in.readStringList(appLogos);
	}

	/**
	 * Parcel uses CREATOR to rebuild instances, and createFromParcel is the only caller of the
	 * private Parcel constructor.
	 */
	public static final Creator<AppDownInfo> CREATOR = new Creator<AppDownInfo>() {
		public AppDownInfo[] newArray(int size) {
			return new AppDownInfo[size];
		}

		public AppDownInfo createFromParcel(Parcel in) {
			return new AppDownInfo(in);
		}
	};
}
