/*
 * Runs one app package download on its own background thread. run() picks external or internal
 * storage from free space and any partial file left there, then downloadAppResource resumes over
 * HTTP with a Range header, writes chunks, checks the MD5 and records the result. State is shared
 * through DownloadManager.mAllApps (one status entry per package), the download provider rows
 * keyed by pckName, and the AppDownloadService.list listeners that receive progress, success and
 * failure broadcasts. Stopping is cooperative: setStop(true) from another thread makes the read
 * loop raise StopDownloadException, which becomes a saved pause or, for infos marked deleted, a
 * full cleanup.
 */
package com.lorretec.appstore.download.aidl;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.lorretec.appstore.R;
import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.database.MyAppInfoService;
import com.lorretec.appstore.download.aidl.db.Provider;
import com.lorretec.appstore.download.aidl.utils.CommonUtil;
import com.lorretec.appstore.utils.FileUtil;
import com.lorretec.appstore.download.aidl.utils.SystemInfoUtil;
import com.lorretec.appstore.download.aidl.utils.ToastUtil;
import com.lorretec.appstore.download.aidl.utils.Tools;
import com.lorretec.appstore.exception.DownladFailedException;
import com.lorretec.appstore.exception.StopDownloadException;
import com.lorretec.appstore.exception.StorageNotEnoughException;
import com.lorretec.appstore.utils.ILog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;

public class AppDownloadTask extends Thread implements Parcelable {

    private static final long serialVersionUID = -1080755824053607166L;
    public static final String TAG = "AppDownloadTask";

    private Context mContext;

    /**
     * The same object is placed in DownloadManager.mAllApps, so status, local path and percentage
     * set on it here are what other code reads for this package.
     */
    private AppDownInfo mDownInfo;

    /**
     * Written from outside through setStop and read by the download loop before each read and once
     * more after the loop ends.
     */
    private boolean isStop;
    private MyAppInfoService myAppInfoService;
    /**
     * Stays null until downloadAppResource assigns it; clearAllInfos passes whatever value it
     * holds to deleteErrorFile.
     */
    private File downloadFile;
    /**
     * Selects the first branch of isDownloadingStorageEnough; run always passes this value.
     */
    private static final int APK_RESOURCE_TYPE = 1;

    /**
     * Static, so it is shared by every task: run sets it false when storage runs out, which makes
     * the finally block skip starting the next queued task, and then resets it to true for later
     * runs.
     */
    private static boolean isStorageEnough = true;

    public AppDownloadTask(Context context, AppDownInfo downInfo) {
        mContext = context;
        mDownInfo = downInfo;
        myAppInfoService = new MyAppInfoService(context);
    }

    public AppDownInfo getmDownInfo() {
        return mDownInfo;
    }

    /**
     * True only while processDownloadFaild runs for a generic exception, which makes that method
     * keep the info in mAllApps as paused instead of removing it.
     */
    private boolean isNetWork_Cut = false;

    @Override
    public void run() {
        Log.i(TAG, "run()======>>>>>" + "mDownInfo==" + mDownInfo.getName());
        try {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // The status is set to downloading and published in mAllApps before any network or
            // storage check, so a failure below must undo it through one of the process methods.
            mDownInfo.setStatus(Constant.STATUS_DOWN_ING);
            DownloadManager.mAllApps.put(mDownInfo.getAppFilePackage(), mDownInfo);
            if (mDownInfo != null) {
                if (Tools.isNetworkAvailable(mContext)) {
                    long mTotalSize = mDownInfo.getSize();
                    // The "internal" location is the app's own downloads directory plus /apk; the
                    // fixed path below is the "external" choice.
                    String internelApkFileDirStr = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                            + "/apk";
                    Log.i(TAG, "internelApkFileDirStr==" + internelApkFileDirStr);
                    String externalApkFileDirStr = "/mnt/sdcard/appstore/apk";
                    // The returned flag picks the location, or STORAGE_NOT_ENOUGH, which is raised
                    // as StorageNotEnoughException before any file is touched.
                    int flag = isStorageEnough(internelApkFileDirStr, externalApkFileDirStr, mDownInfo);
                    Log.i(TAG, "flag===" + flag);
                    if (STORAGE_NOT_ENOUGH == flag) {
                        Log.d(TAG, "download faild storage not enough");
                        throw new StorageNotEnoughException(" storage not enough ");
                    }
                    String apkUrl = mDownInfo.getApkFileUrl();
                    String extendName;
                    // The file name is package plus version code plus extension: for package
                    // com.x, version 5 and a URL ending in .apk it is com.x5.apk; any other URL
                    // gives com.x5.cpk. isStorageEnough only looks for the .apk name.
                    if (apkUrl.endsWith(".apk")) {
                        extendName = ".apk";
                    } else {
                        extendName = ".cpk";
                    }
                    String apkFileName = mDownInfo.getAppFilePackage() + mDownInfo.getVersionCode() + extendName;
                    // download to the external sdcard if it already has this file
                    // or has enough space for it
                    if (flag == EXTERNAL_EXIST_STORAGE_ENOUGH || EXTERNAL_NOT_EXIST_STORAGE_ENOUGH == flag) {
                        String localPath = externalApkFileDirStr + File.separator + apkFileName;
                        mDownInfo.setLocalPath(localPath);
                        // Called after setLocalPath so the provider row stores the path that was
                        // just chosen.
                        setAppDownloadingStatus2DB();
                        downloadAppResource(apkUrl, mTotalSize, externalApkFileDirStr, apkFileName, EXTERNAL_STORAGE_FLAG,
                                APK_RESOURCE_TYPE);
                    } else {
                        // Covers both INTERNAL_EXIST_STORAGE_ENOUGH and
                        // INTERNAL_NOT_EXIST_STORAGE_ENOUGH.
                        String localPath = internelApkFileDirStr + File.separator + apkFileName;
                        mDownInfo.setLocalPath(localPath);
                        setAppDownloadingStatus2DB();
                        downloadAppResource(apkUrl, mTotalSize, internelApkFileDirStr, apkFileName, INTERNAL_STORAGE_FLAG,
                                APK_RESOURCE_TYPE);
                    }

                } else {
                    // Without a network, a task that has a cached pause value only shows a toast
                    // and keeps its records; a negative cached value is treated as a failure.
                    int cacheProgress = CommonUtil.getAppPause(mContext, mDownInfo.getAppFilePackage());
                    if (cacheProgress < 0) {
                        throw new DownladFailedException("network is not work.");
                    }
                    ToastUtil.setUpToastViews(mContext, "",
                            mContext.getResources().getString(R.string.no_network_available));
                }
            } else {
                throw new DownladFailedException("download class is null");
            }
        } catch (DownladFailedException e) {
            // Each exception type maps to its own cleanup: failures drop the record, stops keep or
            // clear it depending on the delete mark, and storage shortages also stop the queue
            // from advancing.
            processDownloadFaild();
            e.printStackTrace();
        } catch (StopDownloadException e) {
            processStopDownload();
            e.printStackTrace();
        } catch (StorageNotEnoughException e) {
            isStorageEnough = false;
            processStorageNotEnough();
            e.printStackTrace();
        } catch (Exception e) {
            // Any other exception, such as a runtime error, is treated like a network cut, so the
            // info survives in mAllApps as paused.
            isNetWork_Cut = true;
            processDownloadFaild();
            isNetWork_Cut = false;
            e.printStackTrace();
        } finally {
            // Chains to the next queued download whenever this one ends, unless it ended for lack
            // of storage.
            if (isStorageEnough) {
                DownloadManager.getInstance(mContext).startDownloadAppTask();
            } else {
                isStorageEnough = true;
            }
            interrupt();
        }
    }

    private static final int STORAGE_NOT_ENOUGH = -1;
    
    // storage flag passed to downloadAppResource
    private static final int INTERNAL_STORAGE_FLAG = 1;
    private static final int EXTERNAL_STORAGE_FLAG = 2;

    // results of isStorageEnough
    private static final int EXTERNAL_EXIST_STORAGE_ENOUGH = 1;
    private static final int INTERNAL_EXIST_STORAGE_ENOUGH = 2;
    private static final int EXTERNAL_NOT_EXIST_STORAGE_ENOUGH = 3;
    private static final int INTERNAL_NOT_EXIST_STORAGE_ENOUGH = 4;

    /**
     * An existing external file is checked first, then an internal one, then neither. Example:
     * size 10,000,000 with an external file of 4,000,000 needs 6,000,000 free on the sdcard and
     * 10,000,000 on the system. When a file exists but the space check fails, the other location
     * is not tried and STORAGE_NOT_ENOUGH is returned. With no file, the sdcard is used if both
     * checks pass, and internal storage only if the sdcard is short but the system has room.
     */
    private int isStorageEnough(String internelApkFileDirStr, String externalApkFileDirStr, AppDownInfo mDownInfo) {
        File internelApkFile = new File(internelApkFileDirStr + File.separator + mDownInfo.getAppFilePackage()
                + mDownInfo.getVersionCode() + ".apk");
        File externalApkFile = new File(externalApkFileDirStr + File.separator + mDownInfo.getAppFilePackage()
                 + mDownInfo.getVersionCode() + ".apk");
        long apkSize = mDownInfo.getSize();
        if (externalApkFile.exists()) {
            if (SystemInfoUtil.isSdcardStorageEnough(apkSize - externalApkFile.length())
                    && SystemInfoUtil.isSystemStorageEnough(apkSize)) {
                return EXTERNAL_EXIST_STORAGE_ENOUGH;
            }
        } else if (internelApkFile.exists()) {
            if (SystemInfoUtil.isSystemStorageEnough(apkSize - internelApkFile.length())) {
                return INTERNAL_EXIST_STORAGE_ENOUGH;
            }
        } else {
            if (SystemInfoUtil.isSdcardStorageEnough(apkSize)) {
                if (SystemInfoUtil.isSystemStorageEnough(apkSize)) {
                    return EXTERNAL_NOT_EXIST_STORAGE_ENOUGH;
                }
            } else {
                if (SystemInfoUtil.isSystemStorageEnough(apkSize)) {
                    return INTERNAL_NOT_EXIST_STORAGE_ENOUGH;
                }
            }
        }
        return STORAGE_NOT_ENOUGH;
    }

    /**
     * Downloads url into filesStoreDir/filesName, resuming from the current file length. It leaves
     * the info at STATUS_INSTALL_WAIT on success, or throws: DownladFailedException after deleting
     * the file, StopDownloadException with the file kept for resume, or StorageNotEnoughException.
     */
    private void downloadAppResource(String url, long totalSize, String filesStoreDir, String filesName,
            int downLoadFlag, int resourceType) throws DownladFailedException, StopDownloadException,
            StorageNotEnoughException {
        long currDownloadSize;
        String appPckName = mDownInfo.getAppFilePackage();
        Log.i(TAG, "url======" + url);
        OutputStream outputStream = null;
        InputStream is = null;
        HttpURLConnection urlConnection = null;
        downloadFile = null;
        long start = 0;
        try {
            File downloadDir = new File(filesStoreDir);

            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            try {
                // Removes readable files that FileUtil.getDirFiles returns for this package,
                // except the target name, so files from other versions of the same app do not pile
                // up.
                List<File> oldFiles = FileUtil.getDirFiles(downloadDir, appPckName);
                for (File tempFile : oldFiles) {
                    if (!tempFile.getName().equals(filesName) && tempFile.canRead()) {
                        tempFile.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The rethrown exception is handled by the outer catch blocks below.
                throw e;
            }

            downloadFile = new File(filesStoreDir + File.separator + filesName);
            if (!downloadFile.exists()) {
                downloadFile.createNewFile();
            } else {
                // A file already as long as the expected size has nothing left to resume, so it is
                // recreated empty. Example: totalSize 1000 and a 1000-byte file give Range
                // bytes=0- below.
                if (downloadFile.length() >= totalSize) {
                    downloadFile.delete();
                    downloadFile.createNewFile();
                }
            }
            mDownInfo.setLocalPath(downloadFile.getAbsolutePath());
            URL apkUrl = new URL(url);
            urlConnection = (HttpURLConnection) apkUrl.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept-Language", "zh-CN");
            urlConnection.setRequestProperty("Referer", url.toString());
            urlConnection.setRequestProperty("Charset", "UTF-8");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            // The connect timeout is 10 s and the read timeout 3 s; a read timeout is an
            // IOException and, once some bytes are on disk, is handled below as a pause.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(3000);
            // Asks only for the missing tail: a 4000-byte file sends "bytes=4000-".
            urlConnection.setRequestProperty("Range", "bytes=" + downloadFile.length() + "-");
            urlConnection.connect();
            int statusCode = urlConnection.getResponseCode();
            Log.e(TAG, "statusCode==" + statusCode);
            // Any status of 300 or more fails. The file is kept for 416 (range not satisfiable)
            // and passed to deleteErrorFile for every other status.
            if (statusCode >= 300) {
                String name = Thread.currentThread().getName();
                Log.d(TAG, name + "isStop " + isStop);
                if (statusCode != 416) {
                    myAppInfoService.deleteErrorFile(downloadFile);
                }
                throw new DownladFailedException("statusCode is " + statusCode);
            }

            start = System.currentTimeMillis();
            currDownloadSize = 0;
            // Only 206 means the server honoured the range, so the stream appends; a 200 reply is
            // the whole body and the file is rewritten from zero. Example: a 4000-byte file with
            // 206 and a content length of 6000 gives fileSize 10000; 200 with 10000 gives 10000.
            boolean append = statusCode == HttpURLConnection.HTTP_PARTIAL;
            long fileSize = (append ? downloadFile.length() : 0L) + urlConnection.getContentLength();
            Log.d(TAG, "fileSize " + fileSize);
            is = urlConnection.getInputStream();
            outputStream = new FileOutputStream(downloadFile, append);
            // Opening the stream without append has already truncated the file, so in that case
            // the check below sees a length of 0.
            boolean storageEnough = isDownloadingStorageEnough(downLoadFlag, resourceType, downloadDir, downloadFile);

            if (!storageEnough) {
                Log.d(TAG, "sotrageEnough " + !storageEnough);
                throw new StorageNotEnoughException("sotrage not enough");
            }
            MessageDigest.getInstance("MD5");

            // 16 KiB read buffer.
            byte[] buffer = new byte[1024 * 16];
            int count = 0;
            while (!isStop && (count = is.read(buffer)) != -1) {
                // The length is sampled before this chunk is written, so it lags the real file by
                // one chunk.
                currDownloadSize = downloadFile.length();
                // More bytes on disk than the response can account for means the file is corrupt,
                // so it is deleted and the download fails.
                if (currDownloadSize > fileSize) {
                    outputStream.flush();
                    outputStream.close();
                    urlConnection.disconnect();
                    Log.d(TAG, "DownladFailedException  currDownloadSize" + currDownloadSize + " >totalSize " + totalSize);
                    myAppInfoService.deleteErrorFile(downloadFile);
                    throw new DownladFailedException("currDownloadSize > fileSize");
                }
                if (isStop) {
                    Log.i(TAG, "isStop====>>>>");
                    mDownInfo.setStatus(Constant.STATUS_DOWN_PAUSE);
                    DownloadManager.mAllApps.put(mDownInfo.getAppFilePackage(), mDownInfo);
                    processDownFailWithType(19);// 暂停下载的类型
                    // A stop on an info marked deleted drops it from the running list and clears
                    // its record and file. Otherwise the percentage is saved for resume, measured
                    // against totalSize: 4,000,000 of 10,000,000 is 40.
                    if (mDownInfo.isDelete()) {
                        DownloadManager.getInstance(mContext).getDownloadAppRunningTaskList().remove(
                                mDownInfo.getAppFilePackage());
                        clearAllInfos();
                    } else {
                        String name = Thread.currentThread().getName();
                        Log.d(TAG, name + " isStop " + isStop);
                        int percentage = (int) (currDownloadSize * 100 / totalSize);
                        CommonUtil.setAppPause(mContext, appPckName, percentage);
                        mDownInfo.setPercentage("" + percentage);
                        outputStream.flush();
                        outputStream.close();
                        urlConnection.disconnect();
                    }

                    throw new StopDownloadException();
                }
                outputStream.write(buffer, 0, count);
                long end = System.currentTimeMillis();
                long time = end - start;
                // 刷新进度条的频率，1500ms一次，接近完成时每次都刷新
                if (time >= 1500 || currDownloadSize + 1024 * 15 >= fileSize) {
                    start = end;
                    updateLoading(currDownloadSize, fileSize);
                }
            }
            // The loop ends on end of stream or when isStop is seen in the loop condition; both
            // cases are told apart below by comparing the file length with fileSize.
            outputStream.flush();
            outputStream.close();
            urlConnection.disconnect();
            long donwloadSize = downloadFile.length();// 已下载

            if (isStop && donwloadSize < fileSize) {
                mDownInfo.setStatus(Constant.STATUS_DOWN_PAUSE);
                DownloadManager.mAllApps.put(mDownInfo.getAppFilePackage(), mDownInfo);
                processDownFailWithType(19);// 暂停下载的类型
                if (mDownInfo.isDelete()) {
                    DownloadManager.getInstance(mContext).getDownloadAppRunningTaskList().remove(
                            mDownInfo.getAppFilePackage());
                    clearAllInfos();
                } else {
                    Log.i(TAG, "isStop&&donwloadSize<fileSize====>>>>" + Thread.currentThread().getName() + " isStop "
                            + isStop);
                    // Uses the last length sampled inside the loop, not the final file length.
                    int percentage = (int) (currDownloadSize * 100 / totalSize);
                    CommonUtil.setAppPause(mContext, appPckName, percentage);
                    mDownInfo.setPercentage("" + percentage);
                }

                throw new StopDownloadException();
            }
            if (!isStop) {

                // Completion requires the file length to equal fileSize exactly; a short or long
                // file is deleted and reported as a failure.
                if (fileSize == donwloadSize) {
                    Log.i(TAG, "下载完成" + appPckName);
                    updateLoading(currDownloadSize, fileSize);
                    // check md5
                    String md5 = com.lorretec.appstore.utils.FileUtil.getFileMD5(new File(mDownInfo.getLocalPath()));
                    ILog.d(TAG, "md5:" + md5);
                    ILog.e(TAG, "md5-->" + mDownInfo.getMd5apk());
                    // On a matching MD5 the order is: leave the running list, clear the pause
                    // cache, mark done in memory and in the provider, notify listeners, then move
                    // to STATUS_INSTALL_WAIT and start the install task.
                    if (md5.equals(mDownInfo.getMd5apk())) {
                        DownloadManager.getInstance(mContext).getDownloadAppRunningTaskList().remove(
                                mDownInfo.getAppFilePackage());
                        CommonUtil.removeAppPause(mContext, appPckName);
                        mDownInfo.setStatus(Constant.STATUS_DOWN_DONE);
                        DownloadManager.mAllApps.put(appPckName, mDownInfo);
                        ContentValues values = new ContentValues();
                        values.put("status", Constant.STATUS_DOWN_DONE);
                        values.put("apkPath",
                                downloadFile.getAbsolutePath());
                        mContext.getContentResolver().update(Provider.DownloadInfoColumns.CONTENT_URI, values,
                                "pckName=?",
                                new String[] { mDownInfo.getAppFilePackage() });
                        // RemoteCallbackList allows only one broadcast at a time, so every
                        // broadcast in this class locks the list, keeping concurrent tasks from
                        // overlapping between beginBroadcast and finishBroadcast.
                        synchronized (AppDownloadService.list) {
                            int n = AppDownloadService.list.beginBroadcast();
                            Log.i(TAG, "下载成功++n==" + n);
                            for (; n > 0;) {
                                n--;
                                try {
                                    AppDownloadService.list.getBroadcastItem(n).onSuccessDownload(
                                            appPckName);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                            AppDownloadService.list.finishBroadcast();
                        }
                        mDownInfo.setLocalPath(downloadFile.getAbsolutePath());
                        mDownInfo.setStatus(Constant.STATUS_INSTALL_WAIT);
                        DownloadManager.mAllApps.put(mDownInfo.getAppFilePackage(), mDownInfo);
                        DownloadManager.getInstance(mContext).startInstallAppTask();
                    } else {
                        ILog.i(TAG, "check md5 failed.");
                        myAppInfoService.deleteErrorFile(downloadFile);
                        throw new DownladFailedException("check md5 failed.");
                    }
                } else {
                    myAppInfoService.deleteErrorFile(downloadFile);
                    throw new DownladFailedException("size is not right.");
                }
            }
        } catch (IOException e) {
            // With bytes already on disk, an I/O error counts as an interruption: the file is
            // kept, the info is paused and StopDownloadException is thrown. An empty file is
            // deleted and the download fails. Exceptions thrown inside this catch skip the sibling
            // catch below.
            if (downloadFile.length() > 0) {
                try {
                    // 停止下载
                    if (AppStoreApplication.mDlService != null && !TextUtils.isEmpty(mDownInfo.appFilePackage)) {
                        AppStoreApplication.mDlService.stopDownload(mDownInfo.appFilePackage);
                    }
                } catch (Exception eStop) {
                    ILog.e("AppStore", "stopDownLoadTask Exception:" + eStop);
                    e.printStackTrace();
                }
                mDownInfo.setStatus(Constant.STATUS_DOWN_PAUSE);
                DownloadManager.mAllApps.put(mDownInfo.getAppFilePackage(), mDownInfo);
                processDownFailWithType(19);// 暂停下载的类型
                if (!mDownInfo.isDelete()) {
                    String name = Thread.currentThread().getName();
                    Log.d(TAG, name + " isStop " + isStop);
                    // Uses the real file length, so the saved percentage matches what can be
                    // resumed.
                    int percentage = (int) (downloadFile.length() * 100 / totalSize);
                    CommonUtil.setAppPause(mContext, appPckName, percentage);
                    mDownInfo.setPercentage(percentage + "");
                    try {
                        if (outputStream != null) {
                            outputStream.flush();
                            outputStream.close();
                        }
                    } catch (IOException outE) {
                        outE.printStackTrace();
                    }
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                throw new StopDownloadException();
            } else {
                Log.d(TAG, "IOException====>>>>>");
                myAppInfoService.deleteErrorFile(downloadFile);
                e.printStackTrace();
                throw new DownladFailedException(e.getMessage());
            }
        } catch (Exception e) {
            // Stop and storage exceptions raised in the try are rethrown as they are, the storage
            // case after deleting the file. Everything else deletes the file and becomes a
            // DownladFailedException with the original message.
            e.printStackTrace();
            if (e instanceof StopDownloadException) {
                throw (StopDownloadException) e;
            }
            if (e instanceof StorageNotEnoughException) {
                myAppInfoService.deleteErrorFile(downloadFile);
                throw (StorageNotEnoughException) e;
            }
            myAppInfoService.deleteErrorFile(downloadFile);
            throw new DownladFailedException(e.getMessage());
        } finally {
            // Runs after every exit path, so the stream and connection are released even when they
            // were already closed above.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            } catch (IOException e) {
                Log.e(TAG, "clsoe resouce fail " + e);
            }
        }
    }

    /**
     * Keeps the row as paused with the last percentage so the download can resume, unless the info
     * is marked deleted.
     */
    private void processStopDownload() {
        if (!mDownInfo.isDelete()) {
            ContentValues values = new ContentValues();
            values.put("status", Constant.STATUS_DOWN_PAUSE);
            values.put("percentage", mDownInfo.getPercentage());
            mContext.getContentResolver().update(Provider.DownloadInfoColumns.CONTENT_URI, values,
                    "pckName=?",
                    new String[] { mDownInfo.getAppFilePackage() });
        } else {
            clearAllInfos();
        }
    }

    /**
     * Removes every trace of the package: the memory entry, the provider row and the downloaded
     * file.
     */
    public void clearAllInfos() {
        DownloadManager.mAllApps.remove(mDownInfo.getAppFilePackage());
        mContext.getContentResolver().delete(Provider.DownloadInfoColumns.CONTENT_URI,
                "pckName=?",
                new String[] { mDownInfo.getAppFilePackage() });
        myAppInfoService.deleteErrorFile(downloadFile);
    }

    /**
     * Drops the record and notifies listeners with fail type 17; run has already stopped the queue
     * from advancing.
     */
    private void processStorageNotEnough() {
        DownloadManager.mAllApps.remove(mDownInfo.getAppFilePackage());
        mContext.getContentResolver().delete(Provider.DownloadInfoColumns.CONTENT_URI,
                "pckName=?",
                new String[] { mDownInfo.getAppFilePackage() });
        processDownFailWithType(17);
    }

    /**
     * The provider row and running-list entry are always removed; only a network cut keeps the
     * in-memory info as paused. Listeners then get fail type 14.
     */
    private void processDownloadFaild() {
        if (isNetWork_Cut) {
            mDownInfo.setStatus(Constant.STATUS_DOWN_PAUSE);
        } else {
            DownloadManager.mAllApps.remove(mDownInfo.getAppFilePackage());
        }
        mContext.getContentResolver().delete(Provider.DownloadInfoColumns.CONTENT_URI,
                "pckName=?",
                new String[] { mDownInfo.getAppFilePackage() });
        DownloadManager.downloadAppRunningTaskList.remove(mDownInfo.getAppFilePackage());
        processDownFailWithType(14);
    }

    /**
     * Walks the listeners from the last index down to 0 and stops at the first RemoteException, so
     * listeners after a failing one are not told.
     */
    private void processDownFailWithType(int failType) { // failType:失败类型
        synchronized (AppDownloadService.list) {
            int n = AppDownloadService.list.beginBroadcast();
            Log.i(TAG, "updateLoading==>>>n==" + n);
            for (; n > 0;) {
                n--;
                try {
                    AppDownloadService.list.getBroadcastItem(n).onFailDownload(
                            mDownInfo.getAppFilePackage(), failType);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    break;
                }

            }
            AppDownloadService.list.finishBroadcast();
        }
    }

    /**
     * For APK files on the sdcard, free space minus 5242880 bytes minus the current file length
     * must stay positive. Example: 20,000,000 free with a 3,000,000-byte file leaves 11,757,120,
     * so it returns true. Internal storage subtracts only the file length from system free space.
     */
    private boolean isDownloadingStorageEnough(int downLoadFlag, int resourceType, File downloadDir,
            File downloadFile) {
        boolean sotrageEnough = true;
        if (resourceType == APK_RESOURCE_TYPE) {
            if (downLoadFlag == EXTERNAL_STORAGE_FLAG) {
                long partitionSpace = SystemInfoUtil.getSdcardPartitionSurplusSpace()
                        - 5242880L - downloadFile.length();
                if (partitionSpace <= 0) {
                    sotrageEnough = false;
                }
            } else {
                long deviceSpace = SystemInfoUtil.getSystemAvaliabelSpace() - downloadFile.length();
                if (deviceSpace <= 0) {
                    sotrageEnough = false;
                }
            }
        } else {
            if (downLoadFlag == EXTERNAL_STORAGE_FLAG) {
                long partitionSpace = SystemInfoUtil.getSystemAvaliabelSpace() - downloadFile.length();
                if (partitionSpace <= 0) {
                    sotrageEnough = false;
                }
            } else {
                long deviceSpace = SystemInfoUtil.getSystemAvaliabelSpace() - FileUtil.getFileSize(downloadDir);
                if (deviceSpace <= 0) {
                    sotrageEnough = false;
                }
            }
        }
        return sotrageEnough;
    }

    public boolean isStop() {
        return isStop;
    }

    /**
     * setStop(true) takes effect at the next loop check in downloadAppResource; it does not
     * interrupt a blocked read.
     */
    public void setStop(boolean isStop) {
        this.isStop = isStop;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Sets the percentage as progress*100/count, so 2,500,000 of 10,000,000 gives 25, then sends
     * onLoading with the total before the progress. If beginBroadcast throws because another
     * broadcast is open, it tries finishBroadcast and returns. If that also throws, n stays 0, so
     * the loop is skipped and only the final finishBroadcast is tried.
     */
    public void updateLoading(long progress, long count) {
        mDownInfo.setPercentage((progress * 100 / count) + "");
        synchronized (AppDownloadService.list) {
            int n = 0;
            try {
                n = AppDownloadService.list.beginBroadcast();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                try {
                    AppDownloadService.list.finishBroadcast();
                    return;
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                }
            }

            Log.i(TAG, "updateLoading==>>>n==" + n);
            for (; n > 0;) {
                n--;
                try {
                    AppDownloadService.list.getBroadcastItem(n).onLoading(
                            mDownInfo.getAppFilePackage(), count, progress);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            try {
                AppDownloadService.list.finishBroadcast();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Writes the downloading status and the current local path to this package's provider row, so
     * setLocalPath must come first.
     */
    private void setAppDownloadingStatus2DB() {
        ContentValues values = new ContentValues();
        values.put("status", Constant.STATUS_DOWN_ING);
        values.put("apkPath", mDownInfo.getLocalPath());
        mContext.getContentResolver().update(Provider.DownloadInfoColumns.CONTENT_URI, values,
                "pckName=?",
                new String[] { mDownInfo.getAppFilePackage() });
    }

}
