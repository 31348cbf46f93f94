/*
 * Holds one download's progress record (package, name, URL, local path, sizes, percentage, status
 * and checksum) and carries it across processes as a Parcelable. Every field is private behind a
 * plain getter and setter. writeToParcel and readFromParcel share one fixed field order, CREATOR
 * rebuilds instances through the private constructor, and toString builds a one-line dump for
 * logs.
 */
package com.lorretec.appstore.download.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadInfo implements Parcelable {
	public static final String TAG = "DownloadInfo";
	private String pckName;
	private String appName;
	private String url;
	private String apkPath;
	private String versionCode;
	private String md5apk;
	/**
	 * Has no initial value, so it is null until set, unlike AppDownInfo's "0".
	 */
	private String percentage;
	private long totalSize;
	private long curProgress;
	private long progressCount;
	// 这里的status是表示下载的状态，和在appDownloadTask中的表示安装的状态的status区别开来
	private int status=-2;

	public DownloadInfo() {
		super();
	}

	/**
	 * Used only by CREATOR; all of its state comes from readFromParcel.
	 */
	private DownloadInfo(Parcel in) {
		readFromParcel(in);
	}

	public long getCurProgress() {
		return curProgress;
	}

	public void setCurProgress(long curProgress) {
		this.curProgress = curProgress;
	}

	public long getProgressCount() {
		return progressCount;
	}

	public void setProgressCount(long progressCount) {
		this.progressCount = progressCount;
	}

	public String getPercentage() {
		return percentage;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}

	public String getPckName() {
		return pckName;
	}

	public void setPckName(String pckName) {
		this.pckName = pckName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public String getApkPath() {
		return apkPath;
	}

	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMd5apk() {
		return md5apk;
	}

	public void setMd5apk(String md5apk) {
		this.md5apk = md5apk;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes md5apk last, after status. readFromParcel reads it at the same last position, and any
	 * new field must be added to both methods at the same point.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(pckName);
		dest.writeString(appName);
		dest.writeString(url);
		dest.writeString(apkPath);
		dest.writeString(versionCode);
		dest.writeLong(totalSize);
		dest.writeLong(curProgress);
		dest.writeLong(progressCount);
		dest.writeString(percentage);
		dest.writeInt(status);
		dest.writeString(md5apk);
	}

	/**
	 * A positional read that mirrors writeToParcel: five strings, three longs, percentage, the int
	 * status, then md5apk. Reading status before percentage, for example, would shift every later
	 * value.
	 */
	public void readFromParcel(Parcel in) {
		pckName = in.readString();
		appName = in.readString();
		url = in.readString();
		apkPath = in.readString();
		versionCode = in.readString();
		totalSize = in.readLong();
		curProgress = in.readLong();
		progressCount=in.readLong();
		percentage=in.readString();
		status=in.readInt();
		md5apk=in.readString();
	}

	/**
	 * Parcel uses CREATOR to rebuild instances; newArray only allocates the array and leaves every
	 * element null.
	 */
	public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
		public DownloadInfo[] newArray(int size) {
			return new DownloadInfo[size];
		}

		public DownloadInfo createFromParcel(Parcel in) {
			return new DownloadInfo(in);
		}
	};

	/**
	 * Lists every field except md5apk, and null strings print as "null" through string
	 * concatenation.
	 */
	@Override
	public String toString() {
		StringBuffer mString = new StringBuffer();
		mString.append("DownloadInfo:[");
		mString.append("pckName=" + pckName + ";");
		mString.append("appName=" + appName + ";");
		mString.append("url=" + url + ";");
		mString.append("apkPath=" + apkPath + ";");
		mString.append("versionCode=" + versionCode + ";");
		mString.append("totalSize=" + totalSize + ";");
		mString.append("curProgress=" + curProgress + ";");
		mString.append("progressCount=" + progressCount + ";");
		mString.append("percentage=" + percentage + ";");
		mString.append("status=" + status + "]");
		return mString.toString();
	}
}
