/*
 * Keeps the local app database in step with system package broadcasts. A fresh install inserts a
 * row if none exists. A replace or component change refreshes the stored name and version. A
 * removal that is not part of an upgrade deletes the row and its attachment files. Database and
 * PackageManager work runs on the shared thread pool, so onReceive returns at once.
 */
package com.lorretec.appstore.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.database.AppInfoEntity;
import com.lorretec.appstore.database.MyAppInfoService;
import com.lorretec.appstore.service.AppManagerService;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.utils.ThreadPoolManager;

/**
 * 应用添加、替换、改变、删除时的监听器
 * 
 * 应用安装 EXTRA_REPLACING 為false 卸載 EXTRA_REPLACING 為false 替換 EXTRA_REPLACING 為true
 * 
 */
public class PackageOperateReceiver extends BroadcastReceiver {

	private static final String TAG = "PackageOperateReceiver";

	private static final String sHEAD = "package:";
	/**
	 * These fields are filled in onReceive and read by the queued Runnables. The Runnables read
	 * them when they run, not when they are queued.
	 */
	private PackageManager mPm;
	private Context mContext;
	private String mPckName;

	private MyAppInfoService myAppInfoService;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		ILog.d(TAG, "action= " + action);
		mContext = context;
		mPm = mContext.getPackageManager();

		if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {// 监测包被安装
			 // Upgrades send ADDED with EXTRA_REPLACING true and also send REPLACED, which the
			 // update branch below handles. So only a first install inserts a row here.
			 boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
			 if (!replacing) {//  apk没有更新
					// The data string "package:com.example.app" minus the 8-character prefix
					// leaves "com.example.app".
					mPckName = intent.getDataString().substring(sHEAD.length());
					ILog.d(TAG, sHEAD + mPckName);
					if (!TextUtils.isEmpty(mPckName)) {
						myAppInfoService = new MyAppInfoService(context);
						ThreadPoolManager.getInstance().addTask(new Runnable() {

							@Override
							public void run() {
								AppInfoEntity appInfoEntity = myAppInfoService
										.getAppInfoEntityByAppPackageName(mPckName);
								// A row is inserted only when none exists, so reinstalling an app
								// already tracked adds no duplicate.
								if (appInfoEntity == null) {
									try {
										PackageInfo pckInfo = mPm.getPackageInfo(
												mPckName, 0);
										AppInfoEntity entity = new AppInfoEntity();
										entity.setPackageName(pckInfo.packageName);
										entity.setAppName(pckInfo.applicationInfo
												.loadLabel(mPm).toString());
										entity.setVersionCode(pckInfo.versionCode
												+ "");
										entity.setVersion(pckInfo.versionName);
										// Math.random()*6 cast to long gives a download count from
										// 0 to 5.
										entity.setDownloadTimes((long)(Math.random()*6));
										entity.setInstallStatus("2");
										entity.setDownloadStatus("5");
										entity.setUpdateStatus("1");
										
										boolean result = myAppInfoService
												.saveAppInfo(entity);
										Log.i(TAG,"package_added+result=="+result);
									} catch (PackageManager.NameNotFoundException e) {
										e.printStackTrace();
										Log.i(TAG, "packageName("+mPckName+")can not be found");
									}

								}
							}
						});

					}
				}
		} else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {// 替换包完成,可能是安装，可能是升级
			// REPLACED and CHANGED are handled the same way: refresh the existing row from the
			// installed package.
			updateAppFromDb(intent);
		} else if (action.equals(Intent.ACTION_PACKAGE_CHANGED)) {
			// 改变已经包被安装的状态，如启用或禁用某个组件
			updateAppFromDb(intent);
		} else if (action.equals(Intent.ACTION_PACKAGE_FULLY_REMOVED)) {// 完全删除包
			deleteAppFromDb(intent);
		} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {// 删除包
			// 当apk版本更新时有个EXTRA_REPLACING为true的广播
			// 当删除后台应用时有个EXTRA_REPLACING为false的广播
			boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
			// During an upgrade REMOVED arrives with EXTRA_REPLACING true. It is skipped so the
			// row survives until REPLACED updates it.
			if (!replacing) {
				deleteAppFromDb(intent);
			}
		}
	}

	/**
	 * Finds the row by package name and, if there is one, removes it and its attachments from the
	 * database and then through AppManagerService. An untracked package is ignored.
	 */
	public void deleteAppFromDb(Intent intent) {
		mPckName = intent.getDataString().substring(sHEAD.length());
		ILog.d(TAG, sHEAD + mPckName);
		if (!TextUtils.isEmpty(mPckName)) {
			myAppInfoService = new MyAppInfoService(mContext);
			ThreadPoolManager.getInstance().addTask(new Runnable() {

				@Override
				public void run() {
					AppInfo entity = myAppInfoService
							.getAppInfoByAppPackageName(mPckName);
					if (entity != null) {
						myAppInfoService.removeAppInfoAndAttachemt(entity);
						AppManagerService.getInstance(mContext)
								.removeAttachemtFile(entity);
					}
				}
			});

		}
	}

	/**
	 * Only a row that already exists is updated. Label, version code and version name are read
	 * again from PackageManager and written by package name.
	 */
	public void updateAppFromDb(Intent intent) {
		mPckName = intent.getDataString().substring(sHEAD.length());
		ILog.d(TAG, sHEAD + mPckName);
		if (!TextUtils.isEmpty(mPckName)) {

			myAppInfoService = new MyAppInfoService(mContext);

			ThreadPoolManager.getInstance().addTask(new Runnable() {

				@Override
				public void run() {
					AppInfo entity = myAppInfoService
							.getAppInfoByAppPackageName(mPckName);
					if (entity != null) {
						try {
							PackageInfo pckInfo = mPm.getPackageInfo(mPckName, 0);
							ContentValues values = new ContentValues();
							values.put("c_app_name", pckInfo.applicationInfo.loadLabel(mPm).toString());
							// The version code is stored as an Integer here, while the insert path
							// stores it as a string.
							values.put("c_version_code", Integer.valueOf(pckInfo.versionCode));
							values.put("c_version", pckInfo.versionName);
							boolean result = myAppInfoService.updateAppEntityByPackageName(mPckName, values);
							Log.i(TAG,"package is changed or replaced result=="+result);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
							Log.i(TAG, "package is changed or replaced:pckname is not found");
						}
					}
				}
			});

		}
	}

}
