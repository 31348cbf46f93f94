/*
 * Coordinates downloading and installing store apps. A static map keyed by package name holds each
 * app's AppDownInfo and status, and a content-provider table mirrors it. addInstallApp marks an
 * entry as waiting and calls startDownloadAppTask, which runs a limited number of AppDownloadTask
 * jobs on the thread pool. Finished downloads are moved to install-wait and passed to
 * AppInstallTask by startInstallAppTask. installApplication installs either silently through
 * ApkDeployPM or through the system installer activity; its callbacks update the map, the table
 * and the remote listeners in AppDownloadService.list, then chain to the next install.
 */
package com.lorretec.appstore.download.aidl;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.lorretec.appstore.download.aidl.db.AppDownInfoDao;
import com.lorretec.appstore.download.aidl.db.Provider;
import com.lorretec.appstore.download.aidl.db.Provider.DownloadInfoColumns;
import com.lorretec.appstore.download.aidl.utils.ApkDeployPM;
import com.lorretec.appstore.download.aidl.utils.CommonUtil;
import com.lorretec.appstore.utils.FileUtil;
import com.lorretec.appstore.download.aidl.utils.ThreadPoolManager;
import com.lorretec.appstore.receiver.ReceiverForThirdApp;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.download.aidl.utils.Tools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager {
	public static final byte[] SQLITE_WRITE_LOCK = new byte[0];
	private static final String TAG = "DownloadManager";
	/**
	 * Shared download state keyed by package name. It is static so every instance and task sees
	 * the same entries. It is a concurrent map so the scans in the start methods can run while
	 * other threads put or remove entries.
	 */
	public static ConcurrentHashMap<String, AppDownInfo> mAllApps = new ConcurrentHashMap<String, AppDownInfo>();//这里是应用
	public static final String REVOKE_PRIVILEGE_COMMAND = "/system/bin/chmod 644 ";
	/**
	 * Live download tasks keyed by package name. Every construction of a DownloadManager replaces
	 * this static map with an empty one.
	 */
	public static ConcurrentHashMap<String, AppDownloadTask> downloadAppRunningTaskList;//下载应用map
	private static DownloadManager sInstance;
	private Context mContext;
	
	private DownloadManager(Context ctx) {
		downloadAppRunningTaskList = new ConcurrentHashMap<String, AppDownloadTask>();
		mContext = ctx;
	}
	
	/**
	 * Lazy singleton: only the context passed on the first call is kept, and contexts passed on
	 * later calls are ignored.
	 */
	public static DownloadManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DownloadManager(context);
		}
		return sInstance;
	}

	/**
	 * 加入并判断应用是否正在下载,存进数据库
	 * @param appDownInfo 下载实体类
	 */
	public synchronized void addInstallApp(AppDownInfo appDownInfo) {
		
		String pckName = appDownInfo.getAppFilePackage();
		AppDownInfo downInfo = mAllApps.get(pckName);
		// New entries and paused entries are reset to waiting, written to the table and offered to
		// the download queue.
		if(downInfo == null || (downInfo != null && Constant.STATUS_DOWN_PAUSE == downInfo.getStatus())){
			Log.i(TAG, "null == downInfo===>>>");
			appDownInfo.setStatus(Constant.STATUS_DOWN_WAIT);
			mAllApps.put(pckName, appDownInfo);
			ContentValues values = this.setDbVaules(appDownInfo);
			mContext.getContentResolver().insert(DownloadInfoColumns.CONTENT_URI, values);
			
			startDownloadAppTask();
			return;
		}
		// An already downloaded entry goes to the install queue instead. Entries in any other
		// status are left alone, so a repeated request does not start a second task.
		if(downInfo != null && Constant.STATUS_DOWN_DONE == downInfo.getStatus()){
			downInfo.setStatus(Constant.STATUS_INSTALL_WAIT);
			mAllApps.put(pckName, downInfo);
			startInstallAppTask();
			return;
		}
	}
	
	/**
	 * 开始下载
	 */
	public synchronized void startDownloadAppTask() {
		// Counts the active downloads before choosing. Each call starts at most one task, so
		// filling several free slots takes several calls.
		int downloadingCount = 0;
		AppDownInfo appInfoNew = null;
		for (AppDownInfo info : mAllApps.values()) {
			if (Constant.STATUS_DOWN_ING == info.getStatus()) {
				downloadingCount ++;
			}
		}
		Log.d(TAG, "downloadingCount  =" + downloadingCount);
		if(downloadingCount < Constant.ABLE_ACTIVE_DOWNTASK_NUM){//正在下载应用不得超过两个，可扩展
			// Leaves appInfoNew on the first waiting entry, or null if none is waiting. The reset
			// at the bottom of the loop stops the last non-waiting element from being picked.
			// "First" follows the map's iteration order, not the order entries were added.
			for(Iterator<AppDownInfo> it = mAllApps.values().iterator();  it.hasNext();){
				appInfoNew = it.next();
				if(appInfoNew.getStatus() == Constant.STATUS_DOWN_WAIT){
					break;
				}
				appInfoNew = null;
			}
			
			if(appInfoNew != null){
				Log.i(TAG, "downloadappinfo==" + appInfoNew.getName());
				
				AppDownloadTask appTaskTemp = downloadAppRunningTaskList.get(appInfoNew.getAppFilePackage());
				// A package gets a new task only if it has none or its old task reports stopped.
				// The new task replaces the old one in the running-task map.
				if(appTaskTemp == null ||appTaskTemp.isStop()){
					Log.i(TAG, "appTaskTemp == null || appTaskTemp.isStop()");
					AppDownloadTask downloadAppTask = new AppDownloadTask(mContext,appInfoNew);
					downloadAppRunningTaskList.put(appInfoNew.getAppFilePackage(), downloadAppTask);
					ThreadPoolManager.getInstance().addTask(downloadAppTask);
				}
			}
		}
	}
	/**
	 * 开始安装
	 */
	public synchronized void startInstallAppTask() {
		// Same selection scheme as startDownloadAppTask, but it counts installing entries and
		// picks the first install-waiting entry.
		int installTaskCount = 0;
		AppDownInfo nextInstallApp = null;
		for (AppDownInfo info : mAllApps.values()) {
			if (Constant.STATUS_INSTALL_ING == info.getStatus()) {
				installTaskCount ++;
			}
			ILog.e(TAG, "installTaskCount" + installTaskCount);
		}
		
		if(installTaskCount < Constant.ABLE_ACTIVE_INSTALLTASK_NUM){
			for(Iterator<AppDownInfo> it = mAllApps.values().iterator(); it.hasNext();){
				nextInstallApp = it.next();
				if(Constant.STATUS_INSTALL_WAIT == nextInstallApp.getStatus()){
					break;
				}
				nextInstallApp = null;
			}
			System.out.println("nextInstallApp==" + nextInstallApp);
			if(nextInstallApp != null ){
				// Install tasks are not recorded anywhere. The limit depends only on entry
				// statuses reaching the installing value.
				AppInstallTask installTask = new AppInstallTask(mContext, nextInstallApp);
				ThreadPoolManager.getInstance().addTask(installTask);
			}
			
		}
	}
	/**
	 * These fields hold the paths of the install in progress so the onSuccess callback can delete
	 * both the extracted apk and the original .cpk file.
	 */
	String apkPath;
	String cpkPath;
	public void installApplication(final AppDownInfo appDownInfo) {
		Log.d(TAG, appDownInfo.getName() + "----come into installing-------");	
		apkPath = appDownInfo.getLocalPath();
		System.out.println("apkPath==" + apkPath);
		if(!TextUtils.isEmpty(apkPath)){
			// A .cpk file is unzipped first, and the extracted path is what gets installed. If
			// unzipping throws, apkPath still holds the .cpk path and that path is passed on.
			if(apkPath.endsWith(".cpk")){
				try {
					cpkPath = apkPath;
					apkPath = Tools.upZipFile(new File(apkPath));
				} catch (ZipException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			installApplication(ChooseType.ALL, apkPath, new CallBackInstallApp() {
				
				@Override
				public void onSuccess() {
					Log.e(TAG, appDownInfo.getName() + "==>>>apkDeploy.intsall success!");
                    // Order on success: clear the local path, drop the entry from the map and the
                    // table, delete the files, notify listeners, record the app through
                    // AppDownInfoDao, report it to the server, then start the next queued install.
                    appDownInfo.setLocalPath(null);
                    mAllApps.remove(appDownInfo.getAppFilePackage());
                    mContext.getContentResolver().delete(DownloadInfoColumns.CONTENT_URI,"pckName=?",new String[]{appDownInfo.getAppFilePackage()});
                    File apkFile = new File(apkPath);
                    if(apkFile.exists()){
						apkFile.delete();
					}
                    if(!TextUtils.isEmpty(cpkPath)){
                        File cpkFile = new File(cpkPath);
                        if(cpkFile.exists()){
    						cpkFile.delete();
    					}
                        cpkPath = "";
                    }
					// RemoteCallbackList pattern: beginBroadcast returns the callback count, the
					// items are read by index, and finishBroadcast must run before the next
					// beginBroadcast. Locking on the list keeps two broadcasts from overlapping.
					synchronized (AppDownloadService.list) {
						int n = AppDownloadService.list.beginBroadcast();
						while (n > 0) {
							n--;
							try {
								AppDownloadService.list.getBroadcastItem(n).onSuccessInstall(appDownInfo.getAppFilePackage());
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
						AppDownloadService.list.finishBroadcast();
					}
					//保存下载信息（应用）
					AppDownInfoDao.insertAppInfo(mContext,appDownInfo);
					//保存下载信息（附加信息）
					AppDownInfoDao.insertAppInfoAttachment(mContext,appDownInfo);
					
					// The server call does network I/O, so it runs on its own thread and does not
					// delay the next install.
					new Thread(new Runnable() {
						@Override
						public void run() {
							addMyApp2Server(appDownInfo);
						}
					}).start();
					
					startInstallAppTask();
				}
				@Override
				public void onStart(InstallType status) {
					Log.e(TAG, appDownInfo.getName() + "==>>>apkDeploy.intsall start");
					// Writes status 2 to both the map entry and the table row matched by package
					// name, so the two stay in agreement.
					appDownInfo.setStatus(2);
					mAllApps.put(appDownInfo.getAppFilePackage(), appDownInfo);
					ContentValues values = new ContentValues();
					values.put("status", 2);
					mContext.getContentResolver().update(Provider.DownloadInfoColumns.CONTENT_URI, values, "pckName=?", new String[] {appDownInfo.getAppFilePackage()});
					synchronized (AppDownloadService.list) {
						int n = AppDownloadService.list.beginBroadcast();
						while (n > 0) {
							n--;
							try {
								AppDownloadService.list.getBroadcastItem(n).onStartInstall(appDownInfo.getAppFilePackage());
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
						AppDownloadService.list.finishBroadcast();					
					}
				}
				@Override
				public void onFail(InstallFailType failType) {
					Log.e(TAG, appDownInfo.getName() + "==>>>apkDeploy.intsall fail");
                    // Failure cleanup runs first. Then the next install is started so one failure
                    // does not stall the queue.
                    processInstallFaid(appDownInfo, failType);
                    startInstallAppTask();
				} 
			});
						
		}
		
	}
	
	/**
	 * With ALL, the silent path is used when checkIsSystemInstall holds, otherwise the installer
	 * activity. With IMPLICIT, only the silent path is tried, and no callback fires if it is
	 * unavailable. An empty path also produces no callback. onStart always fires before the
	 * install begins.
	 */
	public void installApplication(ChooseType choose, String apkPath, CallBackInstallApp installListener) {
		if(!TextUtils.isEmpty(apkPath)){
			if(choose == ChooseType.ALL){
				if(checkIsSystemInstall()){
					Log.i(TAG, "silent installing..");
					installListener.onStart(InstallType.SYSTEM);
					installImplicit(apkPath, installListener);
				}
				else{
					installListener.onStart(InstallType.THIRD);
					installExplicit(apkPath, installListener);
				}
			}
			else if(choose == ChooseType.IMPLICIT && checkIsSystemInstall()){
				Log.i(TAG, "silent installing..");
				installListener.onStart(InstallType.SYSTEM);
				installImplicit(apkPath, installListener);
			}
		}
	}
	
	/**
	 * 隐式安装
	 * @param apkPath 安装apk路径
	 * @param installListener 安装回调类
	 */
	public void installImplicit(String apkPath,  CallBackInstallApp installListener){
		File file = new File(apkPath);
		// A missing file is reported as APK_NOT_EXIT and nothing is run.
		if(!file.exists()){
			Log.i(TAG, "the apk is not exist");
			installListener.onFail(InstallFailType.APK_NOT_EXIT);
		}
		else{
			try {
				Thread.sleep(50);
				Runtime runtime = Runtime.getRuntime();
				List<String> command = new ArrayList<String>();
				// Builds an argument array: the trimmed constant splits into the command and its
				// mode, then the absolute path is appended as one more element. A path containing
				// spaces therefore stays a single argument.
				Collections.addAll(command, REVOKE_PRIVILEGE_COMMAND.trim().split("\\s+"));
				command.add(file.getAbsolutePath());
				// exec returns without waiting for the process to end, and the install call runs
				// straight after it.
				runtime.exec(command.toArray(new String[command.size()]));
				// Only the boolean from ApkDeployPM.install decides between onSuccess and
				// onFail(INSTALL_FAIL). Interruption and I/O errors also map to INSTALL_FAIL.
				boolean result = ApkDeployPM.install(file);
				Log.i(TAG, "install+result===" + result);
				if(result){
					installListener.onSuccess();
				}
				else{
					installListener.onFail(InstallFailType.INSTALL_FAIL);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				installListener.onFail(InstallFailType.INSTALL_FAIL);
			} catch (IOException e) {
				e.printStackTrace();
				installListener.onFail(InstallFailType.INSTALL_FAIL);
			}
		}
	}
	
	/**
	 * 显式安装
	 * @param apkPath 安装apk路径
	 * @param installListener 安装回调类
	 */
	public void installExplicit(String apkPath,  CallBackInstallApp installListener){
		// The package name is read from the archive itself. An unreadable archive yields an empty
		// name, which reports INSTALL_FAIL. The installer intent below is sent whether or not a
		// name was found.
		String pckName = getPckNameByApkPath(apkPath);
		if(TextUtils.isEmpty(pckName)){
			installListener.onFail(InstallFailType.INSTALL_FAIL);
		}
		else{
			// The listener is handed to ReceiverForThirdApp under this package name. This method
			// never calls onSuccess itself.
			ReceiverForThirdApp.registerInstall(mContext, pckName, installListener);
		}
		Log.i(TAG, "invoking system .apkinstall installing..");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// An activity started from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A file URI with the package-archive MIME type opens the system package installer on the
		// downloaded file.
		intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
	
	/**
	 * 安装失败处理
	 * @param info
	 * @param failType
	 */
	private void processInstallFaid(AppDownInfo info, InstallFailType failType){
		// Deletes the local file and removes the map entry, then sends failType.value to every
		// remote listener. The table row is not touched here.
		String apkPath = info.getLocalPath();
		File file = new File(apkPath);
		file.delete();
		mAllApps.remove(info.getAppFilePackage());
		synchronized (AppDownloadService.list) {
			int n = AppDownloadService.list.beginBroadcast();
			while (n > 0) {
				n--;
				try {
					AppDownloadService.list.getBroadcastItem(n).onFailInstall(info.getAppFilePackage(), failType.value);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			AppDownloadService.list.finishBroadcast();
		}
	}
	
	/**
	 * 安装类型
	 */
	public static enum InstallType{
		SYSTEM,THIRD
	}
	
	public static enum ChooseType{
		ALL, IMPLICIT
	}
	
	/**
	 * 安装失败类型
	 */
	public static  enum InstallFailType{
		/**
		 * Each constant carries the integer code that processInstallFaid sends to remote
		 * listeners.
		 */
		APK_NOT_EXIT(27),INSTALL_FAIL(24);
		private int value = 0;
		InstallFailType(int value){
			this.value = value;
		}
	}
	
	/**
	 * 安装回调接口
	 */
	public static interface CallBackInstallApp{
		void onStart(InstallType status);
		void onSuccess();
		void onFail(InstallFailType failType);
	}
	
	/**
	 * 卸载回调接口
	 */
	public static interface CallBackUnInstallApp{
		void onStart();
		void onSuccess();
		void onFail();
	}
	
	/**
	 * 获取下载大小 
	 */
	public long getFileSizeBy(AppDownInfo info){
		// Only delegates to getDownloadAppSize.
		long sumSize = 0;
		sumSize = getDownloadAppSize(info);
		return sumSize;
	}
	

	 
	/**
	 * 获取下载总大小
	 */
	public long getDownloadAppSize(AppDownInfo appDownInfo) {
		// Adds the bytes under files/<package>/<version> in the app's private directory to the
		// size of the apk. The apk is named <package><versionCode>.apk; for example, package
		// com.example.a with versionCode 12 gives com.example.a12.apk. The external copy counts if
		// it exists, otherwise the internal copy, and File.length returns 0 for a missing file.
		long donwloadSize= 0;
		
		String filesStoreDir = appDownInfo.getAppFilePackage() + File.separator
				+ appDownInfo.getVersion();
		filesStoreDir = mContext.getDir("files", Context.MODE_WORLD_READABLE).getAbsolutePath()+File.separator
				+ filesStoreDir;
		
		donwloadSize+= FileUtil.getFileSize(new File(filesStoreDir));
		
		String externalApkFileDirStr = "/mnt/sdcard/appstore/apk";
		File externalApkFile=new File(externalApkFileDirStr+File.separator+appDownInfo.getAppFilePackage()+appDownInfo.getVersionCode()+".apk");
		if(externalApkFile.exists()){
			donwloadSize+= externalApkFile.length();
		}else{
			
			String internelApkFileDirStr=mContext.getDir("files", Context.MODE_WORLD_READABLE).getAbsolutePath();
			File internelApkFile=new File(internelApkFileDirStr+File.separator+appDownInfo.getAppFilePackage()+appDownInfo.getVersionCode()+".apk");
			donwloadSize+= internelApkFile.length();
		}
	return donwloadSize;
	}
	
	
	public ConcurrentHashMap<String, AppDownloadTask> getDownloadAppRunningTaskList() {
		return downloadAppRunningTaskList;
	}

	/**
	 * Replaces the static map, so the change applies to every instance.
	 */
	public void setDownloadAppRunningTaskList(ConcurrentHashMap<String, AppDownloadTask> downloadAppRunningTaskList) {
		DownloadManager.downloadAppRunningTaskList = downloadAppRunningTaskList;
	}
	
	/**
	 * 根据安装包路径获取pckName
	 * @param archiveFilePath
	 * @return
	 */
	public String getPckNameByApkPath(String archiveFilePath){
		// Returns an empty string when PackageManager cannot parse the archive, and
		// installExplicit treats that as failure.
		String pckName = "";
		PackageManager pm = mContext.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath,
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			pckName = appInfo.packageName;
		}
		return pckName;
	}
	
	/**
	 * 检查是否是系统安装
	 * @return
	 */
	public boolean checkIsSystemInstall(){
		// Only this exact process uid enables the silent install path.
		if(android.os.Process.myUid() == 1000){
			return true;
		}
		return false;
	}
	
	/**
	 * 同步下载信息从数据库到缓存中
	 */
	public void checkDownloadInfosQueueCache() {
		// The copy runs on a new thread and only when the map is empty, so the map may still be
		// empty just after this returns.
		new Thread(new Runnable() {
			@Override
			public void run() {				
				if (mAllApps.size() == 0) {// 第一次,从数据库拷贝到内存
					if (!copyDownloadInfosFromDb2Cache()) {
						Log.i(TAG, "db has no downinfo data!!");
					}
				} 
			}
		}).start();
		
	}
	
	/**
	 * 从数据库拷贝下载信息到缓存
	 * @return
	 */
	private boolean copyDownloadInfosFromDb2Cache() {
		// Before reading, the table is adjusted: rows with status 0 are deleted, and rows with
		// status 5 or 6 are rewritten to STATUS_DOWN_DONE. Returns false if no rows remain.
		boolean flag = true;
		//删除等待
		mContext.getContentResolver().delete(DownloadInfoColumns.CONTENT_URI, "status = 0", null);
		ContentValues cv = new ContentValues();
		cv.put("status", Constant.STATUS_DOWN_DONE);
		mContext.getContentResolver().update(Provider.DownloadInfoColumns.CONTENT_URI, cv, "status = 5 or status = 6", null);
		Cursor cursor = this.mContext.getContentResolver().query(DownloadInfoColumns.CONTENT_URI,null,null,null,null);
		if (!cursor.moveToNext()) {
			flag = false;
			return flag;
		}
		// moveToNext tested for emptiness. Moving back puts the cursor before the first row so the
		// while loop reads every row.
		cursor.moveToPrevious();
		while (cursor.moveToNext()) {
			int downloadStatus = cursor.getInt(cursor.getColumnIndex("status"));
			// An interrupted download's partial apk is deleted and the entry is loaded as paused.
			if(downloadStatus == Constant.STATUS_DOWN_ING){//如果是下载中，就删掉apk包
				String localPath = cursor.getString(cursor.getColumnIndex("apkPath"));
				File apkFile = new File(localPath);
				if(apkFile.exists()){
					apkFile.delete();
				}
				downloadStatus = Constant.STATUS_DOWN_PAUSE;
			}
			
			String pckName = cursor.getString(cursor.getColumnIndex("pckName"));
			String percentage = cursor.getString(cursor.getColumnIndex("percentage"));
			// Percentage is stored as text and parsed as an integer here for the pause record.
			CommonUtil.setAppPause(mContext, pckName, Integer.valueOf(percentage));
			
			AppDownInfo info = new AppDownInfo();
			info.setAppId(cursor.getString(cursor.getColumnIndex("appid")));
			info.setAppFilePackage(pckName);
			info.setName(cursor.getString(cursor.getColumnIndex("appName")));
			info.setApkFileUrl(cursor.getString(cursor.getColumnIndex("url")));
			info.setVersionCode(cursor.getString(cursor.getColumnIndex("versionCode")));
			info.setVersion(cursor.getString(cursor.getColumnIndex("version")));
			info.setSize(cursor.getLong(cursor.getColumnIndex("totoalSize")));
			info.setLocalPath(cursor.getString(cursor.getColumnIndex("apkPath")));
			info.setPercentage(percentage);
			
			info.setAppType(cursor.getString(cursor.getColumnIndex("typeName")));
			info.setPrice(cursor.getDouble(cursor.getColumnIndex("price"))+"");
			info.setLanguage(cursor.getString(cursor.getColumnIndex("language")));
			info.setSystem(cursor.getString(cursor.getColumnIndex("minSystem")));
			info.setDeveloper(cursor.getString(cursor.getColumnIndex("developer")));
			info.setCommentCount(cursor.getLong(cursor.getColumnIndex("commentSize")));
			
			info.setDownloadCount(cursor.getInt(cursor.getColumnIndex("downloadTimes")));
			info.setAverageScore(cursor.getDouble(cursor.getColumnIndex("averageScore")));
			info.setDescription(cursor.getString(cursor.getColumnIndex("description")));
			info.setPublishTime(cursor.getString(cursor.getColumnIndex("publishTime")));
			info.setCertificateId(cursor.getString(cursor.getColumnIndex("signcertId")));
			info.setParentTypeCode(cursor.getString(cursor.getColumnIndex("ptypeName")));
			
			info.setOpenMode(cursor.getInt(cursor.getColumnIndex("opMode")));
			
			info.setStatus(downloadStatus);
			
			info.setMd5apk(cursor.getString(cursor.getColumnIndex("md5apk")));
			
			// The table stores one logo, so the list always has one element. Images are split on
			// commas, reversing changeListToStringWithSymbol: "a.png,b.png" becomes two entries.
			List<String> logos = new ArrayList<String>();
			logos.add(cursor.getString(cursor.getColumnIndex("logo")));
			info.setAppLogos(logos);
			
			String[] arr = cursor.getString(cursor.getColumnIndex("images")).split(",");
			List<String> list = new ArrayList<String>();
			Collections.addAll(list, arr);
			info.setAppImages(list);
			
			
			// A later row with the same package name overwrites the earlier one in the map.
			mAllApps.put(pckName, info);
		}
		
		
		// 将所有下载中的状态恢复
		cv = new ContentValues();
		// Rows still at status 1 are rewritten to STATUS_DOWN_PAUSE after loading, matching the
		// paused entries built in memory.
		cv.put("status", Constant.STATUS_DOWN_PAUSE);
		mContext.getContentResolver().update(Provider.DownloadInfoColumns.CONTENT_URI, cv, "status = 1", null);
		
		return flag;
		
	}
	
	/**
	 * 设置应用下载信息
	 * @param info
	 * @return
	 */
	public ContentValues setDbVaules(AppDownInfo info) {
		
		// A null info gives null values. Otherwise each field is written to its column, the logo
		// column takes the first logo or null, and images are joined with commas. getAppLogos must
		// not return null.
		ContentValues values = null;
		if(info == null){
			return values;
		}else{
			values = new ContentValues();
		}
		values.put("url", info.getApkFileUrl());
		values.put("status", info.getStatus());
		
		values.put("pckName", info.getAppFilePackage());
		values.put("appName", info.getName());
		values.put("apkPath", info.getLocalPath());
		values.put("totoalSize", info.getSize());
		values.put("percentage", info.getPercentage());
		
		values.put("versionCode", info.getVersionCode());
		values.put("appid", info.getAppId());
		values.put("version", info.getVersion());
		
		values.put( "typeName",info.getAppType());
		values.put( "price",info.getPrice());
		values.put( "language",info.getLanguage());
		values.put( "minSystem",info.getSystem());
		values.put("developer",info.getDeveloper());
		values.put( "commentSize",info.getCommentCount());
		
		values.put( "downloadTimes",info.getDownloadCount());
		values.put( "averageScore",info.getAverageScore());
		values.put("description",info.getDescription());
		values.put( "publishTime",info.getPublishTime());
		values.put("signcertId",info.getCertificateId());
		values.put("ptypeName",info.getParentTypeCode());
		
		values.put( "opMode",info.getOpenMode());
		values.put( "logo",info.getAppLogos().isEmpty() ? null : info.getAppLogos().get(0));
		values.put( "images",changeListToStringWithSymbol(info.getAppImages()));
		values.put( "md5apk",info.getMd5apk());
		
		return values;
	}
	/**
	 * 拼接集合中的字符串以逗号分隔形成最终字符串
	 * @param list
	 * @return
	 */
	private String changeListToStringWithSymbol(List<String> list){
		
		// Puts a comma between items with none at the end: ["a","b","c"] becomes "a,b,c".
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < list.size(); i++ ){
			if(i == list.size() -1){
				sb.append(list.get(i));
			}
			else{
				sb.append(list.get(i)+",");
			}
		}
		return sb.toString();
	}
	
	/**
	 * POSTs the package name as a UTF-8 form field to the URL stored in shared preferences. On
	 * HTTP 200, it parses the JSON body and counts respseStatus 0 as success; resultObject is
	 * fetched but not used. Every exception is only logged, and there is no return value or retry.
	 */
	private void addMyApp2Server(AppDownInfo appInfo){
		try {
			Log.e(TAG, "addMyApp2Server=======>>>>>>>");
			String addMyappPath = getAddMyAppUrl(mContext);
			Log.e(TAG, "addMyappPath==" + addMyappPath);    
			HttpClient client = new DefaultHttpClient();
			LinkedList<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("packageName", appInfo.getAppFilePackage()));
			HttpPost postMethod = new HttpPost(addMyappPath); 
			postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			
			//获取地址URL得到返回  
			HttpResponse response = client.execute(postMethod);  
			int statusCode = response.getStatusLine().getStatusCode();
			Log.i(TAG, "resCode = "+statusCode);
			//将返回的输入流转换成字符串  
		    if (statusCode == 200) {  
		        //输入流转换成字符串  
		        String result = EntityUtils.toString(response.getEntity(),"utf-8");
		        Log.i(TAG, "result = "+result);
		        JSONObject retObj = new JSONObject(result);
				if(retObj != null && Integer.parseInt(retObj.getString("respseStatus")) == 0){
					Log.i(TAG, "addMyApp success==>>>");
					retObj.getJSONObject("resultObject");
				}
		        
		    }
			
		} catch (NumberFormatException e) {
			Log.e(TAG, e.getMessage());

			e.printStackTrace();
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private String getAddMyAppUrl(Context context){
		// MODE_MULTI_PROCESS makes this read see values written by other processes. A missing key
		// gives an empty string.
		return context.getSharedPreferences(Constant.SP_URL_FOR_ADDMYAPP, Context.MODE_MULTI_PROCESS).getString(Constant.KEY_URL, "");
	}
	
	/**
	 * 清空某个应用的下载信息
	 * @param info
	 */
	public void clearAllDLInfos(AppDownInfo info){
		// Removes every trace of one app: the map entry, the table row, the local file when a path
		// is set, and the pause record kept by CommonUtil. Any task in downloadAppRunningTaskList
		// is left as it is.
		String pckName = info.getAppFilePackage();
		String localPath = info.getLocalPath();
		mAllApps.remove(pckName);
		mContext.getContentResolver().delete(DownloadInfoColumns.CONTENT_URI, "pckName=?", new String[]{pckName});
		if(localPath != null){
			File file = new File(localPath);
			file.delete();
		}
		CommonUtil.removeAppPause(mContext, pckName);

	}
	
	
}
