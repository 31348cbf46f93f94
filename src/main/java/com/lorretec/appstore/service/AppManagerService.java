/*
 * Drives each app through download, install, update and uninstall, keeping progress as status
 * strings in two places: the shared AppStoreApplication.mAllApps map, which the queue scans read,
 * and the database behind MyAppInfoService. The add* methods mark an app as waiting and call
 * startDownloadAppTask or startInstallAppTask, which hand AppDownloadTask or AppInstallTask
 * objects to ThreadPoolManager. Each install ends, on success or failure, by calling
 * startInstallAppTask again, so one finished install pulls the next waiting one. Install and
 * uninstall run silently through ApkDeployPM when the process has the system uid, and otherwise
 * open the platform installer or uninstaller screen. Each step is reported to the rest of the app
 * as a broadcast built by makeAppManagerIntent.
 */
package com.lorretec.appstore.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.bean.AppStatus;
import com.lorretec.appstore.constants.Constant;
import com.lorretec.appstore.database.AppInfoEntity;
import com.lorretec.appstore.database.MyAppInfoService;
import com.lorretec.appstore.download.aidl.DownloadManager;
import com.lorretec.appstore.exception.ApkNotExistException;
import com.lorretec.appstore.exception.AppInstallFailedException;
import com.lorretec.appstore.receiver.ReceiverForThirdApp;
import com.lorretec.appstore.task.impl.AppDownloadTask;
import com.lorretec.appstore.task.impl.AppInstallTask;
import com.lorretec.appstore.download.aidl.utils.ApkDeployPM;
import com.lorretec.appstore.utils.FileUtil;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.utils.ThreadPoolManager;
import com.lorretec.appstore.download.aidl.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance per process, reached through getInstance, so the running-task map below is
 * the same for every caller.
 */
public class AppManagerService {

	private static final String TAG = "AppManagerService";
	/**
	 * Created on the first getInstance call with that call's context; later contexts are ignored.
	 */
	private static AppManagerService sInstance;
	private Context mContext;
	private MyAppInfoService myAppInfoService;
	/**
	 * Maps an app id to the last download task started for it. startDownloadAppTask reads it to
	 * avoid a second task for the same app, and stopDownload and cancleDownload read it to flag
	 * the task to stop. Entries are replaced but never removed in this class.
	 */
	private ConcurrentHashMap<String, AppDownloadTask> downloadAppRunningTaskList;
	public static final byte[] SQLITE_WRITE_LOCK = new byte[0];

	private AppManagerService(Context context) {
		mContext = context;
		myAppInfoService = new MyAppInfoService(context);
		downloadAppRunningTaskList = new ConcurrentHashMap<String, AppDownloadTask>();
	}

	/**
	 * Not synchronized: the null check and the assignment are two separate steps.
	 */
	public static AppManagerService getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AppManagerService(context);
		}
		return sInstance;
	}

	/**
	 * The record is saved with download status "4" before the queue is asked to start.
	 * startDownloadAppTask picks only from AppStoreApplication.mAllApps, so this call starts a
	 * download only if that map holds the app with download status "4".
	 */
	public synchronized void addDownloadApp(AppInfo appInfo) {
		Intent downloadIntent = makeAppManagerIntent(appInfo.getName(),
				Constant.sMSG_DOWNLOADING, "com.lorretec.appstore.download.action");
		downloadIntent.putExtra("AppPackName", appInfo.getAppFilePackage());
		mContext.sendBroadcast(downloadIntent);
		myAppInfoService.saveOrUpdateAppInfoAndAttacment(appInfo,
				"4", null, null);
		startDownloadAppTask();
	}

	public synchronized void addInstallApp(AppInfo appInfo) {
		// The broadcast sends the downloading message even when the app later goes to the install
		// queue.
		Intent downloadIntent = makeAppManagerIntent(appInfo.getName(),
				Constant.sMSG_DOWNLOADING, "com.lorretec.appstore.download.action");
		downloadIntent.putExtra("AppPackName", appInfo.getAppFilePackage());
		mContext.sendBroadcast(downloadIntent);
		AppInfo appInAll = AppStoreApplication.mAllApps.get(appInfo
				.getAppFilePackage());
		// An app not yet in the map gets a fresh AppStatus whose only set field is download status
		// "4", so no status from the caller's object carries over, and it is queued for download.
		if (appInAll == null) {
			AppStatus appStatus = new AppStatus();
			appStatus.setDownloadStatus("4");
			appInfo.setAppStatus(appStatus);
			AppStoreApplication.mAllApps.put(appInfo.getAppFilePackage(),
					appInfo);
			startDownloadAppTask();
		} else if (appInAll != null
				&& "2".equals(appInAll.getAppStatus()
						.getDownloadStatus())) {
			// Replacing the whole AppStatus object drops the stored download status. Only install
			// status "4" is set, which is what startInstallAppTask looks for.
			AppStatus status = new AppStatus();
			status.setInstallStatus("4");
			appInAll.setAppStatus(status);
			AppStoreApplication.mAllApps.put(appInfo.getAppFilePackage(),
					appInAll);
			startInstallAppTask();
		}
	}

	/**
	 * Queues the app for installing if it is already downloaded, otherwise
	 * for downloading.
	 * 
	 * @param appInfo
	 * @param isInstall
	 */
	public synchronized void addInstallApp(AppInfo appInfo, boolean isInstall) {
		// Decides from the database record, not from the in-memory map. A record with download
		// status "2" keeps "2" and is marked for install. Anything else, including a missing
		// record, is marked "4" for both download and install, so it is downloaded first.
		AppInfoEntity appTemp = myAppInfoService
				.getAppInfoEntityByAppPackageName(appInfo.getAppFilePackage());
		if (appTemp != null
				&& "2".equals(appTemp.getDownloadStatus())) {
			myAppInfoService.saveOrUpdateAppInfoAndAttacment(appInfo,
					"2", "4", null);
			startInstallAppTask();
		} else {
			myAppInfoService.saveOrUpdateAppInfoAndAttacment(appInfo,
					"4", "4", null);
			startDownloadAppTask();
		}
	}

	/**
	 * Download and update status are both set to "4". The update flag is what
	 * installApplicationWithPm and installApplication later read as isUpdate. The queue is started
	 * before the broadcast goes out, and this broadcast's "appName" extra holds the package name.
	 */
	public synchronized void addUpdateApp(AppInfo appInfo) {
		AppStatus appStatus = new AppStatus();
		appStatus.setDownloadStatus("4");
		appStatus.setUpdateStatus("4");
		appInfo.setAppStatus(appStatus);
		AppStoreApplication.mAllApps.put(appInfo.getAppFilePackage(), appInfo);
		startDownloadAppTask();
		Intent updateIntent = makeAppManagerIntent(appInfo.getAppFilePackage(),
				Constant.sMSG_DOWNLOADING, "com.lorretec.appstore.update.action");
		updateIntent.putExtra("AppPackName", appInfo.getAppFilePackage());
		mContext.sendBroadcast(updateIntent);
	}

	/**
	 * Starts at most one download per call. It counts map entries whose download status is "1",
	 * and if that count is below Constant.ABLE_ACTIVE_DOWNTASK_NUM it takes the first entry with
	 * status "4" that the map's iteration yields. Example: one entry at "1" with the limit not
	 * reached, and two entries at "4". Only the first "4" gets a task, and the other waits for a
	 * later call.
	 */
	public synchronized void startDownloadAppTask() {
		// at most two downloads run at the same time
		int downloadingCount = 0;

		for (AppInfo entity : AppStoreApplication.mAllApps.values()) {
			if ("1".equals(entity.getAppStatus()
					.getDownloadStatus()))
				downloadingCount++;
		}

		ILog.d(TAG, "downloadingCount  =" + downloadingCount);
		if (downloadingCount < Constant.ABLE_ACTIVE_DOWNTASK_NUM) {
			AppInfo appInfoNew = null;
			for (AppInfo appInfoItem : AppStoreApplication.mAllApps.values()) {
				if ("4".equals(appInfoItem.getAppStatus()
						.getDownloadStatus())) {
					appInfoNew = appInfoItem;
					break;
				}
			}

			if (appInfoNew != null) {
				// A task that exists and has not been stopped blocks a new one, so a second call
				// for the same app does nothing. The status is left at "4" here, and a repeated
				// scan reaching the same app is stopped by this check rather than by the status.
				AppDownloadTask appTaskTemp = downloadAppRunningTaskList
						.get(appInfoNew.getAppId());
				if (appTaskTemp == null || appTaskTemp.isStop()) {
					ILog.i(TAG, "appTaskTemp == null || appTaskTemp.isStop()");
					AppDownloadTask downloadAppTask = new AppDownloadTask(
							mContext, appInfoNew);
					downloadAppRunningTaskList.put(appInfoNew.getAppId(),
							downloadAppTask);
					ThreadPoolManager.getInstance().addTask(downloadAppTask);
				}
			}
		}
	}

	/**
	 * Works like startDownloadAppTask but on install status. It counts entries at "3" against
	 * Constant.ABLE_ACTIVE_INSTALLTASK_NUM and starts one task for the first entry at "4".
	 * installApplicationWithPm and the onStart callback of installApplication set "3", and that is
	 * what this count sees. There is no running-task map here, so nothing else prevents a second
	 * task for the same app.
	 */
	public synchronized void startInstallAppTask() {
		int installTaskCount = 0;
		for (AppInfo entity : AppStoreApplication.mAllApps.values()) {
			if ("3"
					.equals(entity.getAppStatus().getInstallStatus()))
				installTaskCount++;
		}

		if (installTaskCount < Constant.ABLE_ACTIVE_INSTALLTASK_NUM) {
			AppInfo nextInstallApp = null;
			for (AppInfo appInfo : AppStoreApplication.mAllApps.values()) {
				if ("4".equals(appInfo.getAppStatus()
						.getInstallStatus())) {
					nextInstallApp = appInfo;
					break;
				}
			}
			System.out.println("nextInstallApp==" + nextInstallApp);
			if (nextInstallApp != null) {
				AppInstallTask installTask = new AppInstallTask(mContext,
						nextInstallApp);
				ThreadPoolManager.getInstance().addTask(installTask);
			}
		}
	}

	/**
	 * Sets install status "4" in the database and passes null for the download status. The queue
	 * scan that follows reads AppStoreApplication.mAllApps.
	 */
	public void installDownloadedApp(AppInfo appInfo) {
		myAppInfoService.saveOrUpdateAppInfoAndAttacment(appInfo, null,
				"4", null);
		startInstallAppTask();
	}

	public AppInfo getAppinfoByPackName(String packName) {
		return myAppInfoService.getAppInfoByAppPackageName(packName);
	}

	/**
	 * Installs the downloaded apk of the app silently.
	 * 
	 * @param appInfo
	 */
	public void installApplicationWithPm(AppInfo appInfo) {
		String apkPath = null;
		try {
			// Set before any check so that a concurrent startInstallAppTask counts this install as
			// running.
			appInfo.getAppStatus().setInstallStatus("3");
			ILog.d(TAG, appInfo.getName() + "----come into installing-------"
					+ appInfo.getApkFileUrl());
			apkPath = appInfo.getLocalPath();
			System.out.println("apkPath==" + apkPath);
			// An empty path returns without any broadcast, but the finally block still runs, so
			// the next queued install is started.
			if (TextUtils.isEmpty(apkPath))
				return;
			File file = new File(apkPath);
			if (!file.exists()) {
				throw new ApkNotExistException();
			}
			Intent installIntent = makeAppManagerIntent(appInfo.getName(),
					Constant.sMSG_INSTALLING, "com.lorretec.appstore.install.action");
			installIntent.putExtra("AppPackName", appInfo.getAppFilePackage());
			mContext.sendBroadcast(installIntent);

			// The 50 ms pause and the chmod run before ApkDeployPM.install. An
			// InterruptedException from the sleep is not caught here and falls through to the
			// generic catch below as an install failure.
			try {
				Thread.sleep(50);
				Runtime runtime = Runtime.getRuntime();
				// Example: REVOKE_PRIVILEGE_COMMAND followed by the path "/data/dl/app.apk" gives
				// "/system/bin/chmod 644 /data/dl/app.apk", started as a separate process.
				String command = REVOKE_PRIVILEGE_COMMAND + apkPath;
				runtime.exec(command);
			} catch (IOException e) {
				e.printStackTrace();
				ILog.i(TAG, "AppInstallFailedException+e=" + e.getMessage());
				throw new AppInstallFailedException();
			}

			boolean success = ApkDeployPM.install(file);
			ILog.e(TAG, appInfo.getName() + "==>>>apkDeploy.intsall success= "
					+ success);
			if (!success) {
				throw new AppInstallFailedException();
			}
			// Dropping the entry from the map takes it out of every queue scan, so it no longer
			// counts toward the install limit.
			AppStoreApplication.mAllApps.remove(appInfo.getAppFilePackage());

			// isUpdate is only logged. The record is saved with the same statuses whether or not
			// this was an update.
			boolean isUpdate = "4".equals(appInfo
					.getAppStatus().getUpdateStatus());

			ILog.e(TAG, "isUpdate==" + isUpdate);
			myAppInfoService.saveAppInfo(appInfo, "5",
					"2", "1");

			// the installed apk file is no longer needed
			File apkFile = new File(apkPath);
			if (apkFile.exists()) {
				apkFile.delete();
			}

			Intent installSuccessIntent = makeAppManagerIntent(
					appInfo.getName(), Constant.sMSG_INSTALL_SUCCESS,
					"com.lorretec.appstore.install.action");
			installSuccessIntent.putExtra("AppPackName",
					appInfo.getAppFilePackage());
			mContext.sendBroadcast(installSuccessIntent);
			// The server report is a blocking network call made on this thread after the success
			// broadcast.
			addMyApp2Server(appInfo);
		} catch (final ApkNotExistException e) {
			// Each failure path sends its own message id, and processInstallFaid then deletes the
			// apk and removes the map entry.
			Intent installFailedIntent = makeAppManagerIntent(
					appInfo.getName(), Constant.sMSG_INSTALL_FILE_NOT_EXIST,
					"com.lorretec.appstore.install.action");
			processInstallFaid(appInfo, installFailedIntent);

		} catch (final AppInstallFailedException e) {
			e.printStackTrace();
			Intent faildIntent = makeAppManagerIntent(appInfo.getName(),
					Constant.sMSG_INSTALL_FAIL, "com.lorretec.appstore.install.action");
			processInstallFaid(appInfo, faildIntent);

			ILog.e(TAG, "AppInstallFailedException e");
		} catch (final Exception e) {
			e.printStackTrace();
			ILog.e(TAG, "installApplication " + e.toString());
			Intent faildIntent = makeAppManagerIntent(appInfo.getName(),
					Constant.sMSG_INSTALL_FAIL, "com.lorretec.appstore.install.action");
			processInstallFaid(appInfo, faildIntent);
		} finally {
			// Runs on every exit path, including the early return and every failure, so a failed
			// install still lets the queue move on.
			startInstallAppTask();
		}

	}

	/**
	 * Installs the downloaded apk of the app, silently when running as the
	 * system user.
	 * 
	 * @param appInfo
	 */
	public void installApplication(final AppInfo appInfo) {
		// Delegates with ChooseType.ALL, and all bookkeeping happens in the callbacks. Unlike
		// installApplicationWithPm, an empty path here returns without starting the next queued
		// install.
		ILog.d(TAG, appInfo.getName() + "----come into installing-------"
				+ appInfo.getApkFileUrl());
		final String apkPath = appInfo.getLocalPath();
		System.out.println("apkPath==" + apkPath);
		if (TextUtils.isEmpty(apkPath)) {
			return;
		}
		AppManagerService.ChooseType type = AppManagerService.ChooseType.ALL;
		installApplication(type, apkPath,
				new AppManagerService.CallBackInstallApp() {
					@Override
					public void onSuccess() {
						ILog.e(TAG, appInfo.getName()
								+ "==>>>apkDeploy.intsall success!");
						// The path is cleared on the object, but apkPath is a final local, so the
						// file can still be deleted below.
						appInfo.setLocalPath(null);

						AppStoreApplication.mAllApps.remove(appInfo
								.getAppFilePackage());
						boolean isUpdate = "4"
								.equals(appInfo.getAppStatus()
										.getUpdateStatus());

						ILog.e(TAG, "isUpdate==" + isUpdate);
						myAppInfoService.saveAppInfo(appInfo,
								"5", "2",
								"1");

						// the installed apk file is no longer needed
						File apkFile = new File(apkPath);
						if (apkFile.exists()) {
							apkFile.delete();
						}

						Intent installSuccessIntent = makeAppManagerIntent(
								appInfo.getName(), Constant.sMSG_INSTALL_SUCCESS,
								"com.lorretec.appstore.install.action");
						installSuccessIntent.putExtra("AppPackName",
								appInfo.getAppFilePackage());
						mContext.sendBroadcast(installSuccessIntent);
						addMyApp2Server(appInfo);
						// In the silent path this runs on the thread that called
						// installApplication. In the installer-screen path it runs on a pool
						// thread posted by installExplicit.
						startInstallAppTask();
					}

					@Override
					public void onStart(AppManagerService.InstallType type) {

						ILog.e(TAG, appInfo.getName()
								+ "==>>>apkDeploy.intsall start");
						appInfo.getAppStatus().setInstallStatus(
								"3");
						Intent installIntent = makeAppManagerIntent(
								appInfo.getName(), Constant.sMSG_INSTALLING,
								"com.lorretec.appstore.install.action");
						installIntent.putExtra("AppPackName",
								appInfo.getAppFilePackage());
						mContext.sendBroadcast(installIntent);
					}

					@Override
					public void onFail(
							AppManagerService.InstallFailType failType) {

						ILog.e(TAG, appInfo.getName()
								+ "==>>>apkDeploy.intsall fail");
						// failType.value is the message id chosen by the enum constant,
						// APK_NOT_EXIT or INSTALL_FAIL.
						Intent faildIntent = makeAppManagerIntent(
								appInfo.getName(), failType.value,
								"com.lorretec.appstore.install.action");
						processInstallFaid(appInfo, faildIntent);
						startInstallAppTask();
					}
				});
	}

	/**
	 * @param type
	 *            whether to fall back to the system installer
	 * @param apkPath
	 * @param callback
	 */
	public void installApplication(AppManagerService.ChooseType type,
			String apkPath, CallBackInstallApp callback) {
		// ALL tries a silent install when running as the system uid and falls back to the platform
		// installer screen otherwise. IMPLICIT without the system uid calls no callback at all,
		// and neither does an empty path, so the caller gets no result in those cases.
		if (TextUtils.isEmpty(apkPath))
			return;
		if (type == ChooseType.ALL) {
			if (checkIsSystemInstall()) {
				ILog.i(TAG, "silent installing..");
				callback.onStart(InstallType.SYSTEM);
				installImplicit(apkPath, callback);
			} else {
				// invoking system .apk install  show the user
				callback.onStart(InstallType.THIRD);
				installExplicit(apkPath, callback);
			}
		} else {
			if (type == ChooseType.IMPLICIT) {
				if (checkIsSystemInstall()) {
					ILog.i(TAG, "silent installing..");
					callback.onStart(InstallType.SYSTEM);
					installImplicit(apkPath, callback);
				} else {
					// not system no action
				}
			}
		}
	}

	/**
	 * @param apkPath
	 *            the apk file store  path
	 * @param callback
	 *            when interacting asynchronously,you can receive message
	 */
	public void installImplicit(String apkPath, CallBackInstallApp callback) {
		// Runs synchronously: the callback fires on the calling thread before this method returns.
		// A missing file reports APK_NOT_EXIT. An interrupt, an exec error or a false result from
		// ApkDeployPM.install reports INSTALL_FAIL.
		File file = new File(apkPath);
		if (!file.exists()) {
			ILog.i(TAG, "the apk is not exist");
			callback.onFail(InstallFailType.APK_NOT_EXIT);
		} else {
			try {
				Thread.sleep(50);
				Runtime runtime = Runtime.getRuntime();
				String command = REVOKE_PRIVILEGE_COMMAND + apkPath;
				runtime.exec(command);
				boolean success = ApkDeployPM.install(file);
				if (success) {
					callback.onSuccess();
				} else {
					callback.onFail(InstallFailType.INSTALL_FAIL);
				}
			} catch (InterruptedException | IOException e) {
				callback.onFail(InstallFailType.INSTALL_FAIL);
			}
		}
	}


	/**
	 * @param apkPath
	 *            the apk file store path
	 * @param callback
	 *            when interacting asynchronously,you can receive message
	 */
	public void installExplicit(String apkPath, final CallBackInstallApp callback) {
		// The package name is read from the apk itself. An empty result, returned when the archive
		// cannot be parsed, fails before any screen is shown.
		String pckName = getPckNameByApkPath(apkPath);
		if (TextUtils.isEmpty(pckName)) {
			callback.onFail(InstallFailType.INSTALL_FAIL);
			return;
		}
		// the system installer's only answer is the package broadcast, which reports the success
		ReceiverForThirdApp.registerInstall(mContext, pckName, new DownloadManager.CallBackInstallApp() {
			@Override
			public void onStart(DownloadManager.InstallType status) {
			}

			@Override
			public void onSuccess() {
				// off the main thread, as the silent install answers: the success reports to the server
				ThreadPoolManager.getInstance().addTask(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess();
					}
				});
			}

			@Override
			public void onFail(DownloadManager.InstallFailType failType) {
			}
		});
		ILog.i(TAG, "invoking system .apkinstall installing..");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + apkPath),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);

	}

	/**
	 * uninstall an apk silently
	 *
	 * @param pckName
	 *            the apk the package name
	 * @param callback
	 *            when interacting asynchronously,you can receive message
	 */
	public void unInstallImplicit(String pckName, CallBackUnInstallApp callback) {
		// success stays false unless ApkDeployPM.uninstall returns true. The callback runs on the
		// calling thread.
		boolean success = false;
		try {
			success = ApkDeployPM.uninstall(pckName);
		} catch (IOException e) {
			e.printStackTrace();
			callback.onFail();
		} catch (InterruptedException e) {
			e.printStackTrace();
			callback.onFail();
		}
		if (success)
			callback.onSuccess();
		else
			callback.onFail();
	}

	/**
	 * explicit mode to an apk uninstalled people intervention
	 * 
	 * @param pckName
	 *            the apk the package name
	 * @param callback
	 *            when interacting asynchronously,you can receive message
	 */
	public void unInstallExplicit(String pckName, CallBackUnInstallApp callback) {
		// The receiver is registered before the uninstall screen opens, and the result reaches the
		// callback only through that receiver. The activity is started from the application
		// context taken from AppStoreApplication, not from mContext.
		ReceiverForThirdApp.registerUnInstall(mContext, pckName, callback);
		Uri packageURI = Uri.parse("package:" + pckName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppStoreApplication.getInstance().getApplicationContext()
				.startActivity(uninstallIntent);
	}

	/**
	 * Requires a non-null local path, since new File(null) throws NullPointerException. The apk is
	 * deleted and the map entry removed before the broadcast, so receivers see the app gone from
	 * the queue.
	 */
	private void processInstallFaid(AppInfo appInfo, Intent faildIntent) {
		String apkPath = appInfo.getLocalPath();
		File file = new File(apkPath);
		file.delete();
		AppStoreApplication.mAllApps.remove(appInfo.getAppFilePackage());
		faildIntent.putExtra("AppPackName", appInfo.getAppFilePackage());
		mContext.sendBroadcast(faildIntent);
	}

	/**
	 * Scans the installed packages for the app. On the first match it copies the installed
	 * versionName and versionCode into the values, with code 12 stored as "12", and the labelled
	 * break ends the scan. Update status "5" and install status "2" are written whether or not a
	 * match was found. Without a match, the version columns are left out of the update.
	 */
	public void processUpdateFaid(AppInfo appInfo) {
		PackageManager packageManager = mContext.getPackageManager();
		List<PackageInfo> packages = packageManager.getInstalledPackages(0);
		ContentValues setKeyValues = new ContentValues();
		String packageName;
		int versionCode;
		String versionName;
		packDoneFlag: for (PackageInfo p : packages) {
			packageName = p.packageName;
			versionCode = p.versionCode;
			versionName = p.versionName;
			if (packageName.equals(appInfo.getAppFilePackage())) {
				setKeyValues.put("c_version", versionName);
				setKeyValues.put("c_version_code", String.valueOf(versionCode));
				break packDoneFlag;
			}
		}
		setKeyValues.put("c_update_status", "5");
		setKeyValues.put("c_install_status", "2");
		myAppInfoService.updateAppEntityByPackageName(
				appInfo.getAppFilePackage(), setKeyValues);
	}

	/**
	 * Silent uninstall run on the calling thread, with a start broadcast before it and a result
	 * broadcast after it. An IOException or interrupt leaves success false, so it is reported as a
	 * failure.
	 */
	public void unInstallApplicationWithPm(AppInfo appInfo) {
		Intent intent = new Intent();
		intent.putExtra("AppPackName", appInfo.getAppFilePackage());
		intent.putExtra("msgId", Constant.sMSG_UNINSTALL_START);
		intent.setAction("com.lorretec.appstore.uninstall.action");
		mContext.sendBroadcast(intent);

		boolean success = false;
		try {
			success = ApkDeployPM.uninstall(appInfo.getAppFilePackage());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Intent unInstallIntent = new Intent("com.lorretec.appstore.uninstall.action");
		unInstallIntent.putExtra("appName", appInfo.getName());
		if (success) {
			unInstallIntent.putExtra("msgId", Constant.sMSG_UNINSTALL_SUCCESS);
			unInstallIntent.putExtra("needUpdateNumber", true);
			// On success the database record and the stored files are removed before the
			// broadcast, and "needUpdateNumber" is added only in this case.
			myAppInfoService.removeAppInfoAndAttachemt(appInfo);
			removeAttachemtFile(appInfo);
		} else {
			unInstallIntent.putExtra("msgId", Constant.sMSG_UNINSTALL_FAIL);
		}
		unInstallIntent.putExtra("AppPackName", appInfo.getAppFilePackage());
		mContext.sendBroadcast(unInstallIntent);
		ILog.d(TAG, "unInstallApplication success---> " + success);

	}

	/**
	 * Delegates with ChooseType.ALL. Without the system uid, the callback results arrive later
	 * through the receiver that unInstallExplicit registers.
	 */
	public void unInstallApplication(final AppInfo appInfo) {
		AppManagerService.ChooseType type = AppManagerService.ChooseType.ALL;
		AppManagerService.CallBackUnInstallApp callback = new AppManagerService.CallBackUnInstallApp() {
			@Override
			public void onSuccess() {
				// Record and files are removed before the success broadcast, so receivers read the
				// state that follows the uninstall.
				myAppInfoService.removeAppInfoAndAttachemt(appInfo);
				removeAttachemtFile(appInfo);
				Intent unInstallIntent = new Intent(
						"com.lorretec.appstore.uninstall.action");
				unInstallIntent.putExtra("appName", appInfo.getName());
				unInstallIntent
						.putExtra("msgId", Constant.sMSG_UNINSTALL_SUCCESS);
				unInstallIntent.putExtra("needUpdateNumber", true);
				unInstallIntent.putExtra("AppPackName",
						appInfo.getAppFilePackage());
				mContext.sendBroadcast(unInstallIntent);
				ILog.d(TAG, "unInstallApplication success---> ");
			}

			@Override
			public void onStart() {
				Intent intent = new Intent();
				intent.putExtra("AppPackName", appInfo.getAppFilePackage());
				intent.putExtra("msgId", Constant.sMSG_UNINSTALL_START);
				intent.setAction("com.lorretec.appstore.uninstall.action");
				mContext.sendBroadcast(intent);
			}

			@Override
			public void onFail() {
				Intent unInstallIntent = new Intent(
						"com.lorretec.appstore.uninstall.action");
				unInstallIntent.putExtra("appName", appInfo.getName());
				unInstallIntent.putExtra("msgId", Constant.sMSG_UNINSTALL_FAIL);
				unInstallIntent.putExtra("AppPackName",
						appInfo.getAppFilePackage());
				mContext.sendBroadcast(unInstallIntent);
				ILog.d(TAG, "unInstallApplication fail---> ");
			}
		};

		unInstallApplication(type, appInfo.getAppFilePackage(), callback);

	}

	/**
	 * If the user does not call back when he chooses implicit uninstall
	 * 
	 * @param type
	 *            uninstall type
	 * @param pckName
	 *            the package name
	 * @param callback
	 *            when interacting asynchronously,you can receive message
	 */
	public void unInstallApplication(ChooseType type, String pckName,
			CallBackUnInstallApp callback) {
		// Only the ALL branch calls onStart. IMPLICIT with the system uid uninstalls without
		// onStart, and IMPLICIT without it calls nothing.
		if (type == ChooseType.ALL) {
			callback.onStart();
			if (checkIsSystemInstall()) {
				unInstallImplicit(pckName, callback);
			} else {
				unInstallExplicit(pckName, callback);
			}
		} else {
			if (type == ChooseType.IMPLICIT) {
				if (checkIsSystemInstall()) {
					unInstallImplicit(pckName, callback);
				} else {
					// not system no action
				}
			}
		}
	}

	/**
	 * Only flags the task. It stays in the running-task map, and startDownloadAppTask will start a
	 * new task for that app id only once isStop reports true. The stop broadcast is sent even when
	 * no task exists, and no status is changed here.
	 */
	public synchronized void stopDownload(AppInfo appInfo) {
		AppDownloadTask downloadAppTask = downloadAppRunningTaskList
				.get(appInfo.getAppId());
		ILog.e(TAG, "new downloadAppTask " + downloadAppTask);
		ILog.d(TAG, "downloadAppTask start");
		if (downloadAppTask != null) {
			ILog.d(TAG, "downloadAppTask stop");
			downloadAppTask.setStop(true);
		}

		Intent stopDownIntent = new Intent("com.lorretec.appstore.download.action");
		stopDownIntent.putExtra("AppPackName", appInfo.getAppFilePackage());
		stopDownIntent.putExtra("msgId", Constant.sMSG_DOWNLOAD_STOP);
		mContext.sendBroadcast(stopDownIntent);
	}

	/**
	 * Not synchronized, unlike stopDownload. A record with update status "4" keeps its row, with
	 * install, download and update statuses all reset to "2". Any other record is removed. The
	 * downloaded files are deleted after the cancel broadcast in both cases.
	 */
	public void cancleDownload(AppInfo appInfo) {
		AppDownloadTask downloadAppTask = downloadAppRunningTaskList
				.get(appInfo.getAppId());
		if (downloadAppTask != null) {
			downloadAppTask.setStop(true);
		}

		AppInfoEntity appInfoEntity = myAppInfoService
				.getAppInfoEntityByAppPackageName(appInfo.getAppFilePackage());
		if (appInfoEntity != null
				&& "4".equals(appInfoEntity.getUpdateStatus())) {
			myAppInfoService.updateAppInstallStatusByPackageName(
					appInfoEntity.getPackageName(), "2");
			myAppInfoService.updateAppDownStatusByPackageName(
					appInfoEntity.getPackageName(), "2");
			myAppInfoService.updateAppUpdateStatusByPackageName(
					appInfoEntity.getPackageName(), "2");
		} else {
			myAppInfoService.removeAppInfoAndAttachemt(appInfo);
		}

		Intent stopDownIntent = new Intent("com.lorretec.appstore.download.action");
		stopDownIntent.putExtra("AppPackName", appInfo.getAppFilePackage());
		stopDownIntent.putExtra("msgId", Constant.sMSG_DOWNLOAD_CANCLE);
		mContext.sendBroadcast(stopDownIntent);
		removeAttachemtFile(appInfo);
	}

	/**
	 * Follows the same branches as cancleDownload, except that the kept row gets download status
	 * "5", and no running task is stopped. Any exception is logged and ends the method before the
	 * broadcast and the file removal.
	 */
	public void deleteApp(AppInfo info) {
		try {
			AppInfoEntity appInfoEntity = myAppInfoService
					.getAppInfoEntityByAppPackageName(info
							.getAppFilePackage());
			ILog.d(TAG, "appInfoEntity getInstallStatus"
					+ appInfoEntity.getInstallStatus()
					+ "  getUpdateStatus" + appInfoEntity.getUpdateStatus()
					+ "  getDownloadStatus"
					+ appInfoEntity.getDownloadStatus());
			if (appInfoEntity != null
					&& "4".equals(appInfoEntity.getUpdateStatus())) {
				myAppInfoService.updateAppInstallStatusByPackageName(
						appInfoEntity.getPackageName(), "2");
				myAppInfoService.updateAppDownStatusByPackageName(
						appInfoEntity.getPackageName(), "5");
				myAppInfoService.updateAppUpdateStatusByPackageName(
						appInfoEntity.getPackageName(), "2");
			} else {
				myAppInfoService.removeAppInfoAndAttachemt(info);
			}
			Intent stopDownIntent = new Intent("com.lorretec.appstore.download.action");
			stopDownIntent.putExtra("AppPackName", info.getAppFilePackage());
			stopDownIntent.putExtra("msgId", Constant.sMSG_DOWNLOAD_CANCLE);
			mContext.sendBroadcast(stopDownIntent);
			removeAttachemtFile(info);
		} catch (NullPointerException e) {
			ILog.e(TAG, e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			ILog.e(TAG, e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Collects absolute paths of files in the app's private "certificate" directory whose
	 * lower-cased name ends with the certificate id plus ".cer" or ".pem". The match is on the
	 * name's suffix, so an id "42" matches both "42.pem" and "142.pem". Only the file name is
	 * lower-cased, so an id containing upper-case letters matches nothing.
	 */
	private String[] getSignCerts(AppInfo appInfo) {
		List<String> certs = new ArrayList<String>();
		File certDirFile = mContext.getDir("certificate", 0);
		File[] certStrs = certDirFile.listFiles();
		String certSuffixCer = appInfo.getCertificateId() + ".cer";
		String certSuffixPem = appInfo.getCertificateId() + ".pem";
		for (File cert : certStrs) {
			String certFileName = cert.getName().toLowerCase();
			if (certFileName.endsWith(certSuffixPem)
					|| certFileName.endsWith(certSuffixCer)) {
				certs.add(cert.getAbsolutePath());
				ILog.d(TAG, "certStrs------->" + cert.getName());
			}
		}
		return certs.toArray(new String[0]);
	}

	/**
	 * Downloads a file into a ".temp" file and renames it once complete.
	 * 
	 * @param url
	 * @param saveDir
	 * @param saveFileName
	 *            file name to save as; the last url segment when null
	 * @return
	 */
	public static boolean downloadFile(String url, String saveDir,
			String saveFileName) {
		// Connect timeout is 10 s and read timeout 30 s. The body goes into "<name>.temp" and is
		// renamed to "<name>" after the last read. Example: url ".../dl/app.apk" with a null
		// saveFileName writes "app.apk.temp" and then "app.apk". Any status other than 200 or 206
		// returns false without creating a file.
		boolean ret = false;
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				10000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				30000);
		HttpGet request = new HttpGet(url);
		byte[] mBuffer = new byte[10240];
		OutputStream outputStream = null;
		String tempFileName = url.substring(url.lastIndexOf("/") + 1);
		if (saveFileName != null) {
			tempFileName = saveFileName;
		}
		File tempFile = new File(saveDir + File.separator + tempFileName
				+ ".temp");
		try {
			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK
					|| statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
				InputStream entityStream = response.getEntity().getContent();
				// A 206 response appends to an existing temp file, and a 200 response overwrites
				// it.
				outputStream = new FileOutputStream(tempFile,
						statusCode == HttpStatus.SC_PARTIAL_CONTENT);
				int count = 0;
				// Each read is written, flushed and followed by a 500 ms pause, so at most 10240
				// bytes move per half second. A 1 MiB file needs at least 103 reads, which is
				// about 51 s.
				while ((count = entityStream.read(mBuffer)) != -1) {
					outputStream.write(mBuffer, 0, count);
					outputStream.flush();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					ILog.d(TAG, "download length: " + tempFile.length());
				}
				outputStream.close();
				File destFile = new File(saveDir + File.separator + tempFileName);
				tempFile.renameTo(destFile);
				ret = true;
			}
		} catch (HttpHostConnectException e) {
			// Each handled failure aborts the request and returns false. A partial temp file is
			// left in place.
			ret = false;
			request.abort();
			ILog.e(TAG, "downloadCert" + e);
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			ret = false;
			request.abort();
			ILog.e(TAG, "downloadCert" + e);
			e.printStackTrace();
		} catch (IOException e) {
			ret = false;
			request.abort();
			ILog.e(TAG, "downloadCert" + e);
			e.printStackTrace();
		} finally {
			// Closing again after the normal close in the loop path has no further effect on a
			// FileOutputStream.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					ILog.e(TAG, "clsoe resouce fail " + e);
				}
			}
		}
		return ret;
	}

	/**
	 * true stores update status "2", false stores "3". The return value is whatever the database
	 * update reports.
	 */
	public boolean exchangeUpdateStatus(boolean ableUpdate, AppInfo info) {
		String updateStatus = ableUpdate ? "2"
				: "3";
		return myAppInfoService.updateAppUpdateStatusByPackageName(
				info.getAppFilePackage(), updateStatus);
	}

	public long getFileSizeBy(AppInfo info) {
		return getDownloadAppSize(info);
	}

	/**
	 * Adds the size of the directory files/<package>/<version> to the size of the apk. The apk is
	 * looked up on external storage first, otherwise in the internal files directory. File.length
	 * returns 0 for a missing file, so no apk adds nothing. Example: package "com.example.app"
	 * with version code 7 looks for "com.example.app7.apk".
	 */
	public long getDownloadAppSize(AppInfo appInfo) {
		long donwloadSize = 0;
		String filesStoreDir = mContext.getDir("files", Context.MODE_WORLD_READABLE).getAbsolutePath()
				+ File.separator + appInfo.getAppFilePackage()
				+ File.separator + appInfo.getVersion();

		donwloadSize = donwloadSize + FileUtil.getFileSize(new File(filesStoreDir));
		// the apk is either on external storage or in the internal files dir
		String externalApkFileDirStr = "/mnt/sdcard/appstore/apk";
		File externalApkFile = new File(externalApkFileDirStr + File.separator
				+ appInfo.getAppFilePackage() + appInfo.getVersionCode()
				+ ".apk");
		if (externalApkFile.exists()) {
			donwloadSize += externalApkFile.length();
		} else {
			String internelApkFileDirStr = mContext.getDir("files",
					Context.MODE_WORLD_READABLE).getAbsolutePath();
			File internelApkFile = new File(internelApkFileDirStr
					+ File.separator + appInfo.getAppFilePackage()
					+ appInfo.getVersionCode() + ".apk");
			donwloadSize += internelApkFile.length();
		}
		return donwloadSize;
	}

	/**
	 * Deletes three things for the app: the directory files/<package>/<versionCode> with
	 * everything in it, the internal apk, and the external apk. The directory here uses the
	 * version code, while getDownloadAppSize uses getVersion. A null appInfo does nothing, and any
	 * exception is only logged.
	 */
	public void removeAttachemtFile(AppInfo appInfo) {
		try {
			ILog.d(TAG, "removeAttachemtFile appInfo=" + appInfo);

			if (appInfo != null) {
				String fileStore = mContext
						.getDir("files", Context.MODE_WORLD_READABLE)
						.getAbsolutePath()
						+ File.separator
						+ appInfo.getAppFilePackage()
						+ File.separator + appInfo.getVersionCode();
				File tempFile = new File(fileStore);
				if (tempFile.exists()) {
					FileUtil.deleteAllFile(tempFile);
				}

				String apkFilesStoreDir = mContext
						.getDir("files", Context.MODE_WORLD_READABLE)
						.getAbsolutePath()
						+ File.separator
						+ appInfo.getAppFilePackage()
						+ appInfo.getVersionCode() + ".apk";
				File intenalFile = new File(apkFilesStoreDir);
				if (intenalFile.exists()) {
					intenalFile.delete();
				}
				String extenalApkFile = "/mnt/sdcard/appstore/apk"
						+ File.separator + appInfo.getAppFilePackage()
						+ appInfo.getVersionCode() + ".apk";
				File extenalFile = new File(extenalApkFile);
				if (extenalFile.exists()) {
					extenalFile.delete();
				}
			}
		} catch (Exception e) {
			ILog.e(TAG, e.getMessage());
			e.printStackTrace();
		}
	}

	public void recoverAppStatus() {
		ILog.d(TAG, "myAppInfoService.recoverAppStatus.....");
		myAppInfoService.recoverAppStatus();
	}

	/**
	 * The first argument is stored under the "appName" extra. Most callers pass getName(), and
	 * addUpdateApp passes the package name.
	 */
	public Intent makeAppManagerIntent(String packName, int msgId, String action) {
		Intent downloadIntent = new Intent();
		downloadIntent.putExtra("appName", packName);
		downloadIntent.putExtra("msgId", msgId);
		downloadIntent.setAction(action);
		return downloadIntent;
	}

	public ConcurrentHashMap<String, AppDownloadTask> getDownloadAppRunningTaskList() {
		return downloadAppRunningTaskList;
	}

	/**
	 * Replacing the map makes tasks held in the old map invisible to stopDownload, cancleDownload
	 * and startDownloadAppTask.
	 */
	public void setDownloadAppRunningTaskList(
			ConcurrentHashMap<String, AppDownloadTask> downloadAppRunningTaskList) {
		this.downloadAppRunningTaskList = downloadAppRunningTaskList;
	}

	// reports the installed app to the server under this device's MAC
	private void addMyApp2Server(AppInfo appInfo) {
		try {
			ILog.e(TAG, "addMyApp2Server=======>>>>>>>");
			// The app id is appended to the URL and also sent as a UTF-8 form field.
			String addMyappPath = Constant.URLUtil.ADD_MY_APP
					+ appInfo.getAppId();
			ILog.e(TAG, "addMyappPath==" + addMyappPath);
			HttpClient client = null;
			HttpPost postMethod = null;
			client = new DefaultHttpClient();

			LinkedList<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("appId", appInfo.getAppId()));
			params.add(new BasicNameValuePair("userId", Tools.getMyMac()));
			postMethod = new HttpPost(addMyappPath);
			postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			HttpResponse response = client.execute(postMethod);
			int resCode = response.getStatusLine().getStatusCode();
			ILog.i(TAG, "resCode = " + resCode);
			// Only a 200 response is parsed. "respseStatus" must parse as an integer, and 0 logs
			// success. A missing "resultObject" throws JSONException, which is caught and logged,
			// and the object fetched is not used.
			if (resCode == 200) {
				String result = EntityUtils.toString(response.getEntity(),
						"utf-8");
				ILog.i(TAG, "result = " + result);
				JSONObject retObj = new JSONObject(result);
				if (retObj != null)
					if (Integer.parseInt(retObj.getString("respseStatus")) == 0) {
						ILog.i(TAG, "addMyApp success==>>>");
						retObj.getJSONObject("resultObject");
					}
			}
		} catch (NumberFormatException e) {
			ILog.e(TAG, e.getMessage());
			e.printStackTrace();
		} catch (JSONException e) {
			ILog.e(TAG, e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			ILog.e(TAG, e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * The trailing space keeps the appended path a separate argument. Mode 644 lets processes of
	 * other users read the apk file.
	 */
	public static final String REVOKE_PRIVILEGE_COMMAND = "/system/bin/chmod 644 ";

	/**
	 * ALL falls back to the platform installer or uninstaller screen when not running as the
	 * system uid. IMPLICIT acts only with the system uid.
	 */
	public enum ChooseType {
		ALL, IMPLICIT
	}

	/**
	 * Passed to onStart to tell the silent path (SYSTEM) from the installer screen path (THIRD).
	 */
	public enum InstallType {
		SYSTEM, THIRD
	}

	/**
	 * Each constant carries the message id that installApplication's onFail broadcasts.
	 */
	public enum InstallFailType {
		APK_NOT_EXIT(Constant.sMSG_INSTALL_FILE_NOT_EXIST), INSTALL_FAIL(
				Constant.sMSG_INSTALL_FAIL);
		private int value;

		InstallFailType(int value) {
			this.value = value;
		}
	}

	/**
	 * onSuccess can arrive on the calling thread (silent path) or on a pool thread (installer
	 * screen path).
	 */
	public interface CallBackInstallApp {
		void onStart(InstallType type);

		void onSuccess();

		void onFail(InstallFailType type);
	}

	public interface CallBackUnInstallApp {
		void onStart();

		void onSuccess();

		void onFail();
	}

	/**
	 * True only when the process's uid equals Process.SYSTEM_UID. This single check decides
	 * between the silent paths and the screen paths.
	 */
	public boolean checkIsSystemInstall() {
        int userId = android.os.Process.myUid();
        return userId == android.os.Process.SYSTEM_UID;
    }

	/**
	 * Returns "" when getPackageArchiveInfo cannot parse the archive. installExplicit treats that
	 * empty name as a failure.
	 */
	public String getPckNameByApkPath(String archiveFilePath){
		String pckName = "";
		final PackageManager pm = mContext.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath,
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			pckName = appInfo.packageName;
		}
		return pckName;
	}

}
