/*
 * Data holder for one APK download. ApkDownloadManager reads mDownloadUrl and mFilePath to start
 * the download, and ApkDownLoadDialog shows mMsg in its offer state. The whole object is passed
 * back to the completion listener once the download finishes.
 */
package com.lorretec.spirit;

public class ApkDownloadModel {

    private String mFilePath;//保存路径
    private String mApkName;//apk名称
    private String mDownloadUrl;//下载地址
    private String mMsg;//提示信息
    private int mProgress;

    public int getmProgress() {
        return mProgress;
    }

    public void setmProgress(int mProgress) {
        this.mProgress = mProgress;
    }

    public String getmFilePath() {
        return mFilePath;
    }

    public void setmFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public String getmApkName() {
        return mApkName;
    }

    public void setmApkName(String mApkName) {
        this.mApkName = mApkName;
    }

    public String getmDownloadUrl() {
        return mDownloadUrl;
    }

    public void setmDownloadUrl(String mDownloadUrl) {
        this.mDownloadUrl = mDownloadUrl;
    }

    public String getmMsg() {
        return mMsg;
    }

    public void setmMsg(String mMsg) {
        this.mMsg = mMsg;
    }
}
