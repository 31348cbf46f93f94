/*
 * Downloads one app's APK on its own background thread, resuming any partial file with an HTTP
 * Range request and reporting progress, success and failure as broadcasts. run() checks the
 * network, isStorageEnough picks the external or internal directory, and downloadAppResource
 * streams the bytes while polling the isStop flag that setStop raises from another thread. Errors
 * surface as three exception types, each mapped in run() to its own handler. Every path removes
 * the task from the service's running list and, unless storage ran out, asks the service to start
 * the next download; success also saves the record and starts installation.
 */
package com.lorretec.appstore.task.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.lorretec.appstore.R;
import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.constants.Constant;
import com.lorretec.appstore.database.AppInfoEntity;
import com.lorretec.appstore.database.MyAppInfoService;
import com.lorretec.appstore.exception.DownladFailedException;
import com.lorretec.appstore.exception.StopDownloadException;
import com.lorretec.appstore.exception.StorageNotEnoughException;
import com.lorretec.appstore.service.AppManagerService;
import com.lorretec.appstore.utils.CommonUtil;
import com.lorretec.appstore.utils.FileUtil;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.utils.SystemInfoUtil;
import com.lorretec.appstore.utils.ToastUtil;
import com.lorretec.appstore.download.aidl.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppDownloadTask extends Thread {
	
	public static final String TAG = "AppDownloadTask";
	
	private Context mContext;
	private AppInfo appInfo;
	
	public String filesStoreDir;
	
	/**
	 * 内置存储已有apk文件，空间充足
	 */
	private static final int INTERNAL_EXIST_STORAGE_ENOUGH = 2;
	
	/**
	 * 外置存储已有apk文件，空间充足
	 */
	private static final int EXTERNAL_EXIST_STORAGE_ENOUGH = 1;
	
	/**
	 * apk文件不存在，内置存储空间充足
	 */
	private static final int INTERNAL_NOT_EXIST_STORAGE_ENOUGH = 4;
	
	/**
	 * apk文件不存在，外置存储空间充足
	 */
	private static final int EXTERNAL_NOT_EXIST_STORAGE_ENOUGH = 3;
	
	/**
	 * 内外置存储空间都不足
	 */
	private static final int STORAGE_NOT_ENOUGH = -1;
	
	/**
	 * apk包资源类型
	 */
	private static final int APK_RESOURCE_TYPE = 1;
	
	private MyAppInfoService myAppInfoService;
	
	/**
	 * Raised through setStop; the download loop checks it before and after each read and, once
	 * set, saves a pause percentage and ends with StopDownloadException.
	 */
	private boolean isStop;
	
	/**
	 * 标识将要存储包资源的位置
	 * 1--内置存储位置
	 * 2--外置存储位置
	 */
	private static final int INTERNAL_STORAGE_FLAG = 1;
	private static final int EXTERNAL_STORAGE_FLAG = 2;
	
	/**
	 * Static, so shared by every task instance; run() sets it false only when
	 * StorageNotEnoughException is caught, reads it in finally to skip starting the next download,
	 * then resets it to true.
	 */
	private static boolean isStorageEnough=true;

	public AppDownloadTask(Context mContext, AppInfo appInfo) {
		this.mContext = mContext;
		this.appInfo = appInfo;
		myAppInfoService = new MyAppInfoService(mContext);
	
	}
	
	
	@Override
	public void run() {
		Log.i(TAG,"run()======>>>>>appInfo=="+appInfo.getName());
		try{	
			appInfo.getAppStatus().setDownloadStatus("1");
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			if(appInfo != null){
				if(Tools.isNetworkAvailable(mContext)){
					long mTotalSize = appInfo.getSize();
					filesStoreDir = mContext.getDir("files", Context.MODE_WORLD_READABLE).getAbsolutePath()
						+File.separator+appInfo.getAppFilePackage()+File.separator+appInfo.getVersionCode();
					String internelApkFileDirStr = mContext.getDir("files", Context.MODE_WORLD_READABLE).getAbsolutePath();
					// Both this fixed directory and the internal files directory are probed for an
					// APK named package + versionCode + ".apk".
					String externalApkFileDirStr = "/mnt/sdcard/appstore/apk";
					// Flag 1 or 3 sends the file to the external directory, 2 or 4 to the internal
					// one, and -1 aborts before any network request is made.
					int flag = isStorageEnough(internelApkFileDirStr,externalApkFileDirStr,appInfo);
					Log.i(TAG, "flag==="+flag);
					if(STORAGE_NOT_ENOUGH == flag){
						ILog.d(TAG, "download faild storage not enough");
						throw new StorageNotEnoughException(" storage not enough ");
					}else{
						String apkUrl = appInfo.getApkFileUrl();
						String apkFileName = appInfo.getAppFilePackage()+appInfo.getVersionCode()+".apk";
						if(EXTERNAL_EXIST_STORAGE_ENOUGH == flag || EXTERNAL_NOT_EXIST_STORAGE_ENOUGH == flag){//下载apk包到外部存储
							downloadAppResource(apkUrl, mTotalSize, externalApkFileDirStr,
								apkFileName,EXTERNAL_STORAGE_FLAG,APK_RESOURCE_TYPE);
						}else{//下载apk包到内部存储
							downloadAppResource(apkUrl, mTotalSize, internelApkFileDirStr,
									apkFileName,INTERNAL_STORAGE_FLAG,APK_RESOURCE_TYPE);
						}
						
					} 
					
				}else{
					// Without network, a negative cached pause value is reported as a download
					// failure; otherwise only a toast is shown and the task ends without the
					// failure broadcast.
					int cacheProgress = CommonUtil.getAppPause(mContext, appInfo.appFilePackage);
					if (cacheProgress < 0)  {
						throw new DownladFailedException("network is not work.");
					}
					ToastUtil.setUpToastViews(mContext, "", mContext.getResources().getString(R.string.no_network_available));
				}
			}else{
				throw new DownladFailedException("download class is null");
			}
		}catch(DownladFailedException e){
			Log.i(TAG,"DownladFailedException====>>>>"+e.toString());
			processDownloadFaild();
			e.printStackTrace();
		}catch(StopDownloadException e){
			processStopDownload();
		}catch(StorageNotEnoughException e){
			isStorageEnough=false;
			processStorageNotEnough();
			e.printStackTrace();
		}catch(Exception e){
			Log.i(TAG,"Exception====>>>>"+e.toString());
			processDownloadFaild();
			e.printStackTrace();
		}finally{
			// Runs on every exit path, including stop and storage failure, so the app id never
			// stays in the running list.
			AppManagerService.getInstance(mContext).getDownloadAppRunningTaskList().remove(appInfo.getAppId());
			if(isStorageEnough){
				//下载后台任务
				AppManagerService.getInstance(mContext).startDownloadAppTask();
			}
			// Put back to the default so later tasks start the next download again after a storage
			// failure.
			isStorageEnough=true;
		}
	}
	
	
	/**
	 * 开始下载前，判断是否有足够存储
	 * 
	 * 返回结果：
	 * 1---外部存储已有apk文件，空间充足
	 * 2---内部存储已有apk文件，空间充足
	 * 3---apk文件不存在，外部存储空间充足
	 * 4---apk文件不存在，内部存储空间充足
	 * -1---存储空间不足
	 * @param internelApkFileDirStr
	 * @param externalApkFileDirStr
	 * @param appInfo
	 * @return
	 */
	private int isStorageEnough(String internelApkFileDirStr,String externalApkFileDirStr,
			AppInfo appInfo){
		// An existing partial file only needs its remaining bytes on the SD card: a
		// 10,000,000-byte app with 4,000,000 bytes already there asks the card for 6,000,000,
		// while internal storage is still asked for the full size.
		File internelApkFile = new File(internelApkFileDirStr+File.separator+appInfo.getAppFilePackage()
				+appInfo.getVersionCode()+".apk");
		File externalApkFile = new File(externalApkFileDirStr+File.separator+appInfo.getAppFilePackage()
				+appInfo.getVersionCode()+".apk");
		// Always 0 here, so apkSize equals the app size and every "+ attachmentSize" term adds
		// nothing.
		long attachmentSize = 0;
		long apkSize = 0;
		apkSize = appInfo.getSize()-attachmentSize;
		// The external copy is checked first, so when both copies exist the internal one is
		// ignored, and short external space then falls straight to -1 without trying internal
		// storage.
		if(externalApkFile.exists()){//外部存储存在apk包文件
			if(SystemInfoUtil.isSdcardStorageEnough(apkSize-externalApkFile.length()) 
					&& SystemInfoUtil.isSystemStorageEnough(apkSize+attachmentSize)){//比较外部剩余空间与apk包文件剩余大小和内部剩余空间与附件包文件剩余大小
				return EXTERNAL_EXIST_STORAGE_ENOUGH;
			}
		}else if(internelApkFile.exists()){//内部存储存在apk包文件
			if(SystemInfoUtil.isSystemStorageEnough(apkSize+attachmentSize-internelApkFile.length())){//剩余空间大于剩余文件大小
				return INTERNAL_EXIST_STORAGE_ENOUGH;
			}
		}else{//apk包文件不存在
			// A fresh download prefers the SD card when it has room; internal storage is used only
			// when the card is short.
			if(SystemInfoUtil.isSdcardStorageEnough(apkSize)){//外置存储空间是否充足
				if(SystemInfoUtil.isSystemStorageEnough(apkSize+attachmentSize)){//剩余空间大于剩余文件大小
					return EXTERNAL_NOT_EXIST_STORAGE_ENOUGH;
				}
			}else{
				if(SystemInfoUtil.isSystemStorageEnough(apkSize+attachmentSize)){//剩余空间大于剩余文件大小
					return INTERNAL_NOT_EXIST_STORAGE_ENOUGH;
				}
			}
		}
		return STORAGE_NOT_ENOUGH;
	}
	
	
	
	
	
	/**
	 * 开始下载资源
	 * 
	 * @param url 下载地址
	 * @param totalSize 总大小
	 * @param dirPath 存储路径
	 * @param fileName 文件名
	 * @param mFlag  标识存储空间是内存存储还是外存存储
	 * @param resourcetype 标识存储资源类型
	 */
	private void downloadAppResource(String url, long totalSize, String dirPath, String fileName, int mFlag,int resourcetype) throws DownladFailedException, StopDownloadException, StorageNotEnoughException {
		OutputStream os = null;
		HttpURLConnection conn = null;
		File targetApkFile = null;
		int statusCode = -1;
		try {
			Log.i(TAG,"url======"+url);
			File downloadDir = new File(dirPath);
			if (!downloadDir.exists()){
				downloadDir.mkdirs();
			}
			try{
				// Deletes the readable files FileUtil.getDirFiles returns for this package in the
				// target directory, except fileName itself, so a partial download of this version
				// survives to be resumed.
				for (File eachDownloadFile : FileUtil.getDirFiles(downloadDir, appInfo.getAppFilePackage())) {
					if (!eachDownloadFile.getName().equals(fileName) && eachDownloadFile.canRead()) {
						eachDownloadFile.delete();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}
			targetApkFile = new File(dirPath+File.separator+fileName);
			// A new empty file makes length() 0, so the Range header below asks for the whole
			// file.
			if (!targetApkFile.exists()) {
				targetApkFile.createNewFile();
			}
			
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept-Language", "zh-CN");
			conn.setRequestProperty("Referer", url.toString());
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Connection", "Keep-Alive");  
			conn.setConnectTimeout(10000);
			// Resume point is the current file length: with 4000 bytes on disk the header is
			// "bytes=4000-".
			conn.setRequestProperty("Range", "bytes=" + targetApkFile.length() + "-");
			conn.connect();
			statusCode = conn.getResponseCode();
			Log.e(TAG, "statusCode=="+statusCode);
			// Any status below 300 is accepted; only 206 Partial Content appends, while any other
			// success code, such as 200 from a server ignoring Range, rewrites the file from the
			// start.
			if (statusCode < 300) {
				long startTime = System.currentTimeMillis();
				boolean append = statusCode == HttpURLConnection.HTTP_PARTIAL;
				// Expected final length: with 206, 4000 bytes on disk and Content-Length 6000,
				// fileSize is 10000; with 200 it is just the Content-Length.
				long fileSize = (append ? targetApkFile.length() : 0L)+conn.getContentLength();
				ILog.d(TAG, "fileSize " + fileSize);
				InputStream is = conn.getInputStream();
				os = new FileOutputStream(targetApkFile, append);
				int len;
				byte[] buff = new byte[1024*16];
				long lastTime = 0l;
				long currTime = System.currentTimeMillis();
				long currSize = 0;
				long currDownloadSize = 0;
				lastTime = currTime;
				long duration = 0l;
				String appName = appInfo.getName();
				String appPackName = appInfo.getAppFilePackage();
				// Free space is checked once, before any bytes are written, against the storage
				// chosen in run().
				boolean sotrageEnough = isDownloadingStorageEnough(mFlag,resourcetype,downloadDir,targetApkFile);
				//判断存储是否充足
				if(!sotrageEnough){
					Log.i(TAG,"!sotrageEnough=====>>>");
					Intent downloadFailedIntent = AppManagerService.getInstance(mContext).makeAppManagerIntent(appName, Constant.sMSG_STORAGE_NOT_ENOUGH, "com.lorretec.appstore.download.action");
					downloadFailedIntent.putExtra("AppPackName", appPackName);
					downloadFailedIntent.putExtra("msgId", Constant.sMSG_DOWNLOAD_FAIL);
					mContext.sendBroadcast(downloadFailedIntent );
					ILog.d(TAG, "sotrageEnough " + !sotrageEnough);
					throw new StorageNotEnoughException("sotrage not enough");
				}
				while (!isStop) {
					len = is.read(buff);
					if (len == -1) {
						break;
					}
					// Taken from disk before this chunk is written, so it trails the bytes read;
					// passing fileSize means the server sent more than announced, and the file is
					// deleted.
					currDownloadSize = targetApkFile.length();
					if (currDownloadSize > fileSize) {
						os.close();
						targetApkFile.delete();
						ILog.d(TAG, "DownladFailedException  currDownloadSize" 
								+ currDownloadSize + " >totalSize " + totalSize);
						myAppInfoService.deleteErrorFile(targetApkFile);
						throw new DownladFailedException("currDownloadSize > fileSize");
					}
					// Stop raised during a read: the last speed is reported if time has passed,
					// the pause value is saved as a percentage of totalSize (3,000,000 of
					// 12,000,000 gives 25), streams close and the task ends as stopped.
					if (isStop) {
						Log.i(TAG,"isStop====>>>>");
						AppManagerService.getInstance(mContext).getDownloadAppRunningTaskList().remove(appInfo.getAppId());
						if (duration > 0l) {
							float per = (float) currSize / (float) duration;
							long unitSize = Math.round(per * 1000.0f);
							onPublicUpdate(adpaterProgress(totalSize, fileSize, currDownloadSize), 
									adpaterUnit(totalSize, fileSize, unitSize), 
									totalSize,appName,appPackName);
						}
						ILog.d(TAG,  this.currentThread().getName() + " isStop " + isStop);
						CommonUtil.setAppPause(mContext, appInfo.getAppFilePackage(), (int) (currDownloadSize*100 / totalSize));
						os.flush();
						os.close();
						conn.disconnect();
						throw new StopDownloadException();
					}
					os.write(buff, 0, len);
					currTime = System.currentTimeMillis();
					duration = currTime - lastTime;
					currSize += len;
					// Progress goes out at most every 1.5 s, and on every chunk once within 15 KiB
					// of fileSize so the final value is seen; speed is bytes since the last report
					// per millisecond times 1000, e.g. 300000 bytes over 1500 ms gives 200000.
					if (duration >= 1500 
							|| ((currDownloadSize + 1024*15) >= fileSize)) {
						lastTime = currTime;
						float per = (float) currSize / (float) duration;
						long unitSize = Math.round(per * 1000.0f);
						currSize = 0;
						onPublicUpdate(adpaterProgress(totalSize, fileSize, currDownloadSize), 
								adpaterUnit(totalSize, fileSize, unitSize), 
								totalSize,appName,appPackName);
					}
				}
				os.flush();
				os.close();
				conn.disconnect();
				long donwloadSize = targetApkFile.length();
				// Reached when the loop ended because isStop was set between reads and the file is
				// still short; saves the pause value and reports a speed of 0.
				if(isStop&&(donwloadSize<fileSize)){
					Log.i(TAG,"isStop&&donwloadSize<fileSize====>>>>");
					AppManagerService.getInstance(mContext).getDownloadAppRunningTaskList().remove(appInfo.getAppId());
					onPublicUpdate(adpaterProgress(totalSize, fileSize, currDownloadSize), 
							0l, 
							totalSize,appName,appPackName);
					ILog.d(TAG,  this.currentThread().getName() + " isStop " + isStop);
					CommonUtil.setAppPause(mContext, appInfo.getAppFilePackage(), (int) (currDownloadSize*100 / totalSize));
					throw new StopDownloadException();
				}
				if(!isStop){
					// Lengths must match exactly; any difference deletes the file through the
					// service and fails the download.
					if (fileSize != donwloadSize) {
						myAppInfoService.deleteErrorFile(targetApkFile);
						throw new DownladFailedException("size is not right.");
					} else {
						CommonUtil.removeAppPause(mContext, appInfo.getAppFilePackage());
						//更新UI
						float per = (float) currSize / (float) duration;
						long unitSize = Math.round(per * 1000.0f);
						onPublicUpdate(totalSize, adpaterUnit(totalSize, fileSize, unitSize), 
								totalSize,appName,appPackName);
						//If update successfully mean download successfully and can update local status data.
						appInfo.getAppStatus().setDownloadStatus("2");
						long endTime = System.currentTimeMillis();
						SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");    
						Date curDate = new Date(System.currentTimeMillis());//获取当前时间
						String event_time = formatter.format(curDate);
						// Whole seconds between the first response and completion.
						int event_last = Math.round((endTime - startTime)/1000);
						String event_name = appInfo.getName()+";" + appInfo.getAppFilePackage();
						String apk_name = mContext.getPackageName();
						long net_speed = fileSize;
						// Event broadcast carries the download duration and, under "netspeed", the
						// expected file size in bytes.
						Intent intent = new Intent("com.galtedex.event.notify");
						intent.putExtra("eventtime", event_time);                                           
                        intent.putExtra("eventcode", "4001");
                        intent.putExtra("eventlast", event_last);                                      
                        intent.putExtra("eventname", event_name);                                       
                        intent.putExtra("apkname", apk_name);                                      
                        intent.putExtra("netspeed", "" + net_speed);                                
                        mContext.sendBroadcast(intent);
						Intent downloadSuccessIntent = AppManagerService.getInstance(mContext).makeAppManagerIntent(appInfo.getName(),Constant.sMSG_DOWNLOAD_SUCCESS,"com.lorretec.appstore.download.action");
						downloadSuccessIntent.putExtra("AppPackName", appInfo.getAppFilePackage());
						mContext.sendBroadcast(downloadSuccessIntent );
						Log.i(TAG,"下载成功");
						// AppInstallTask takes its install path from getLocalPath(), so this must
						// be set before startInstallAppTask runs.
						appInfo.setLocalPath(targetApkFile.getAbsolutePath());
						//下载完毕,将资料写入数据库
						if("4".equals(appInfo.getAppStatus().getUpdateStatus())){
							Log.i(TAG,"is installing for update,not just only installing======>>>>");
							myAppInfoService.updateAppInfoAttacment(appInfo);
						}else{
							myAppInfoService.saveAppInfoAttacment(appInfo);
						}
						appInfo.getAppStatus().setInstallStatus("4");
						AppManagerService.getInstance(mContext).startInstallAppTask();
					}
				}
			} else {
				ILog.d(TAG, this.currentThread().getName() + "isStop " + isStop);
				// 416 means the requested range could not be served, so the existing file is kept;
				// any other error status deletes it before failing.
				if (statusCode != 416) {
					myAppInfoService.deleteErrorFile(targetApkFile);
				}
				throw new DownladFailedException("statusCode is " + statusCode);
			}
		} catch (IOException e) {
			// An I/O error with nothing on disk is a failure; with partial data it counts as a
			// network cut: the pause percentage is saved, a broadcast names the package, and the
			// task ends as stopped so a later Range request can continue.
			if (targetApkFile.length() <= 0l) {
				ILog.d(TAG, "IOException====>>>>>");
				myAppInfoService.deleteErrorFile(targetApkFile);
				e.printStackTrace();
				throw new DownladFailedException(e.getMessage());
			} else {
				AppManagerService.getInstance(mContext).getDownloadAppRunningTaskList().remove(appInfo.getAppId());
				CommonUtil.setAppPause(mContext, appInfo.getAppFilePackage(), (int) (targetApkFile.length()*100 / totalSize));
				Intent intent = new Intent("com.galtedex.appstore.network.cut.action");
				intent.putExtra("AppPackName", appInfo.getAppFilePackage());
				mContext.sendBroadcast(intent);
				throw new StopDownloadException();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof StopDownloadException) {
				throw (StopDownloadException) e;
			}else if (e instanceof StorageNotEnoughException) {
				myAppInfoService.deleteErrorFile(targetApkFile);
				throw (StorageNotEnoughException) e;
			}else {
				myAppInfoService.deleteErrorFile(targetApkFile);
				Log.i(TAG,"e.getMessage()=="+e.getMessage());
				throw new DownladFailedException(e.getMessage());
			}
		} finally {
			// Closes whatever the paths above left open; a second close of an already closed
			// stream is harmless here.
			try {
				if (os != null) {
					os.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e) {
				ILog.e(TAG, "clsoe resouce fail " + e);
			}
			
		}
	}
	
	/**
	 * Rescales a byte count from the response's fileSize to totalSize: totalSize 1000, fileSize
	 * 500 and 250 bytes give 500; returns -1 when fileSize is 0 instead of dividing by zero.
	 */
	private long adpaterProgress(long totalSize, long fileSize, long tempProgress){
		
			if(fileSize != 0L){
				return (totalSize*tempProgress)/fileSize;
			}else{
				return -1;
			}
	}
	
	/**
	 * Same rescaling as adpaterProgress, applied to the per-second speed.
	 */
	private long adpaterUnit(long totalSize, long fileSize, long tempUnit){
		
			if(fileSize != 0L){
				return (totalSize*tempUnit)/fileSize;
			}else{
				return -1;
			}
	}
	
	/**
	 * 刷新当前下载进度
	 * @param mCurProgress 
	 * @param speed
	 * @param totalSize 
	 */
	private void onPublicUpdate(long mCurProgress, long speed,long totalSize,String appName,String appPackName) {
		// Progress broadcast with current size, speed and total size in the units of totalSize,
		// keyed by package name.
		Intent intent = new Intent("com.galtedex.appstore.downloadprogress.action");
		intent.putExtra("CurrentSize", mCurProgress);
		intent.putExtra("UnitSize", speed);
		intent.putExtra("TotalSize", totalSize);
		intent.putExtra("Title", appName);
		intent.putExtra("AppPackName", appPackName);
		mContext.sendBroadcast(intent);
	}

	public boolean isStop() {
		return this.isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}


	/**
	 * 下载停止处理
	 */
	private void processStopDownload() {
		// A stop only drops the app from the application's shared map; no broadcast is sent, since
		// the paths that throw StopDownloadException already saved the pause value.
		AppStoreApplication.getInstance();
		AppStoreApplication.mAllApps.remove(appInfo.appFilePackage);
	}
	
	/**
	 * 下载前检查需要存储的资源存储空间不足
	 */
	private void processStorageNotEnough() {
		// Same removal as a stop, plus a download broadcast whose msgId reports the storage
		// shortage.
		AppStoreApplication.getInstance();
		AppStoreApplication.mAllApps.remove(appInfo.appFilePackage);
		Intent downloadFailedIntent = new Intent("com.lorretec.appstore.download.action");
		downloadFailedIntent.putExtra("appName", appInfo.getName());
		downloadFailedIntent.putExtra("msgId", Constant.sMSG_STORAGE_NOT_ENOUGH);
		downloadFailedIntent.putExtra("AppPackName", appInfo.getAppFilePackage());
		mContext.sendBroadcast(downloadFailedIntent );
	}
	
	
	/**
	 * 下载失败的处理
	 */
	private void processDownloadFaild() {
		// Drops the app from the shared map and broadcasts the failure msgId with the app name and
		// package.
		AppStoreApplication.getInstance();
		AppStoreApplication.mAllApps.remove(appInfo.appFilePackage);
		Intent downloadFailedIntent = new Intent("com.lorretec.appstore.download.action");
		downloadFailedIntent.putExtra("appName", appInfo.getName());
		downloadFailedIntent.putExtra("msgId", Constant.sMSG_DOWNLOAD_FAIL);
		downloadFailedIntent.putExtra("AppPackName", appInfo.getAppFilePackage());
		mContext.sendBroadcast(downloadFailedIntent );
	}


	/**
	 * 下载失败时，如果是应用更新，需要更新数据库字段为准备更新状态,且需发送应用更新失败广播
	 */
	private void updateDownloadFailedDBStore() {
		// Status strings are compared as stored: update status "4" takes precedence over install
		// status "4", and only that branch notifies the service of a failed update.
		AppInfoEntity appInfoEntity = myAppInfoService.getAppInfoEntityByAppPackageName(appInfo.getAppFilePackage());
		if(appInfoEntity != null){
			String pacakgeNameTemp = appInfoEntity.getPackageName();
			if("4".equals(appInfoEntity.getUpdateStatus())){
				myAppInfoService.updateAppInstallStatusByPackageName(pacakgeNameTemp, "2");
				myAppInfoService.updateAppUpdateStatusByPackageName(pacakgeNameTemp, "1");
				//发送应用更新失败的广播
				AppManagerService.getInstance(mContext).processUpdateFaid(appInfo);
			}else if("4".equals(appInfoEntity.getInstallStatus())){
				myAppInfoService.updateAppInstallStatusByPackageName(pacakgeNameTemp, "1");
			}
		}
		
	}
	
	/**
	 * 下载过程中判断存储空间是否充足
	 * @param flag 
	 * @param resourcetype 
	 * @param targetApkFile 
	 * @param downloadDir 
	 */
	private boolean isDownloadingStorageEnough(int flag,int resourcetype,File downloadDir, File targetApkFile) {
		//判断下载存储空间是否足够
		boolean sotrageEnough = true;
		// downloadAppResource always passes APK_RESOURCE_TYPE, so the second branch serves other
		// resource types that use internal storage.
		if(APK_RESOURCE_TYPE == resourcetype){
			if(flag == EXTERNAL_STORAGE_FLAG){
				// The SD card keeps a fixed reserve of 5242880 bytes; free space minus that
				// reserve and the bytes already downloaded must stay above zero.
				long freesize = SystemInfoUtil.getSdcardPartitionSurplusSpace()-5242880L-targetApkFile.length();
				if(freesize <= 0){//外置存储空间不足
					sotrageEnough = false;
				}
			}else{
				long freesize =  SystemInfoUtil.getSystemAvaliabelSpace()-targetApkFile.length();
				if(freesize <= 0){//内置存储空间不足
					sotrageEnough = false;
				}
			}
		}else{
			if(flag == EXTERNAL_STORAGE_FLAG){
				long freesize =  SystemInfoUtil.getSystemAvaliabelSpace()-targetApkFile.length();
				if(freesize <= 0){//预览图片存不到外置存储，存到内置存储，故判断内置存储空间是否充足
					sotrageEnough = false;
				}
			}else{
				// Internal non-APK resources are measured by the whole download directory rather
				// than the single target file.
				long freesize =  SystemInfoUtil.getSystemAvaliabelSpace()-FileUtil.getFileSize(downloadDir);
				if(freesize <= 0){//内置存储空间不足
					sotrageEnough = false;
				}
			}
		}
		return sotrageEnough;
	}
}
