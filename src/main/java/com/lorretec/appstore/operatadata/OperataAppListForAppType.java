/*
 * Handles one page of a server app list. It reads the paging metadata, deserialises the list with
 * Gson, adds each app's local install, download and update state, and caches the raw JSON of page
 * 1. The state is added by two static adapterAppStatusBy overloads that share the static
 * myAppInfoService. Each constructor replaces that service, and the one-argument overload does not
 * create it, so a constructor must have run first. Result codes go into the inherited mResult: 1
 * on success, -1 for status 1, -2 for status 3 or a null resultList, and -4 on any exception.
 */
package com.lorretec.appstore.operatadata;

import android.content.Context;
import android.os.SystemClock;

import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.bean.AppStatus;
import com.lorretec.appstore.bean.GetAppListForAppTypeResponse;
import com.lorretec.appstore.database.AppInfoEntity;
import com.lorretec.appstore.database.MyAppInfoService;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.utils.JsonDataCacheUtil;
import com.lorretec.appstore.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OperataAppListForAppType extends
		OperataData<GetAppListForAppTypeResponse> {
	private static final String TAG = "OperataAppListForAppType";
	private Context mContext;
	/**
	 * Static, so every instance and both static overloads use the service built by the most
	 * recently constructed instance.
	 */
	private static MyAppInfoService myAppInfoService;

	public OperataAppListForAppType(String url, Context context) {
		this.mUrl = url;
		this.mContext = context;
		myAppInfoService = new MyAppInfoService(context);
	}

	@Override
	public void operateBody(JSONObject body) {
		if (body != null) {
			try {
				GetAppListForAppTypeResponse responseData = new GetAppListForAppTypeResponse();

				int respseStatus = 1;
				String respseDesc = null;

				respseStatus = body.getInt("respseStatus");
				respseDesc = body.getString("respseDesc");

				// Statuses other than 0, 1 and 3 leave mResult untouched, as does a null body.
				if (respseStatus == 3) {
					mResult.setResultCode(-2);

				} else if (respseStatus == 0) {

					JSONObject resultObject = body
							.getJSONObject("resultObject");
					boolean hasNextPage = resultObject
							.getBoolean("hasNextPage");
					boolean hasPrePage = resultObject.getBoolean("hasPrePage");
					int currentPage = resultObject.getInt("currentPage");
					int totalPage = resultObject.getInt("totalPage");
					int totalCount = resultObject.getInt("totalCount");
					int pageSize = resultObject.getInt("pageSize");
					responseData.setRespseStatus(respseStatus);
					responseData.setRespseDesc(respseDesc);
					responseData.setHasNextPage(hasNextPage);
					responseData.setHasPrePage(hasPrePage);
					responseData.setCurrentPage(currentPage);
					responseData.setTotalCount(totalCount);
					responseData.setTotalPage(totalPage);
					responseData.setPageSize(pageSize);
					// A JSON null list ends here with code -2 and no data, while an empty-string
					// list still reaches code 1 below with no list set.
					if (resultObject.isNull("resultList")) {
						mResult.setResultCode(-2);
						return;
					}
					String resultList = resultObject.getString("resultList");
					if (StringUtils.hasText(resultList)) {
						Type listType = new TypeToken<ArrayList<AppInfo>>() {
						}.getType();
						List<AppInfo> appList = new Gson().fromJson(
								resultList, listType);
						responseData.setResultList(adapterAppStatusBy(appList));
						
						if(currentPage == 1){// 首页数据缓存到本地
							// The cache key is the decimal hashCode of the request URL, so the
							// same URL always maps to the same key.
							JsonDataCacheUtil.savaJsonData(body.toString(), String.valueOf(mUrl.hashCode()));
						}
					}
					mResult.setData(responseData);
					mResult.setResultCode(1);

				} else if (respseStatus == 1) {
					mResult.setResultCode(-1);
				}
			} catch (Exception e) {
				mResult.setResultCode(-4);
				String msg = e == null ? "Json parse error" : e.getMessage();
				ILog.d(TAG, "Exception = " + msg);
			}
		}
	}

	/**
	 * For each app, looks up the installed, non-ignored entity by package name. When an update
	 * applies, it records the installed version name as oldVersion. When the package is also in
	 * the installed list, it copies the entity's three status fields into a new AppStatus. The
	 * list is modified in place and returned: null comes back as null, and an empty list skips the
	 * database queries.
	 */
	public static List<AppInfo> adapterAppStatusBy(List<AppInfo> appInfos) {
		SystemClock.currentThreadTimeMillis();
		if (appInfos == null) {
			appInfos = null;
		} else {
			int counts = appInfos.size();
			if (counts > 0) {
				Map<String, AppInfoEntity> appInfoMap = myAppInfoService
						.getInstallNotIgnoreApps();
				List<AppInfo> installedApps = myAppInfoService
						.getMyInstalledAppInfos();
				for (int i = 0; i < counts; i++) {
					AppInfo ai = appInfos.get(i);
					AppInfoEntity entity = appInfoMap.get(ai
							.getAppFilePackage());
					Long entityVersionCode = null;
					Long aiVersionCode = null;
					if (entity != null) {
						// Both codes must parse as longs; a non-numeric code throws
						// NumberFormatException, which operateBody reports as -4.
						entityVersionCode = Long.parseLong(entity
								.getVersionCode());
						aiVersionCode = Long.parseLong(ai.getVersionCode());
					}
					// An entity already flagged "2" only gets its old version copied, and no
					// database write happens.
					if (entity != null && entity.getUpdateStatus().equals("2")) {
						ai.setOldVersion(entity.getVersion());
						
					} else if (entity != null && entityVersionCode != null
							&& aiVersionCode != null
							&& !entity.getVersion().equals(ai.getVersion()) && entityVersionCode < aiVersionCode) {
						ai.setOldVersion(entity.getVersion());
						// Example: installed code 5 named "1.0" and server code 7 named "1.2" give
						// oldVersion "1.0", and the stored row gets update status "2" with version
						// "1.2", so the next pass takes the branch above. A lower or equal server
						// code changes nothing.
						myAppInfoService.updateAppUpdateStatusAndVersionByPackageName(ai.getAppFilePackage(),"2",ai.getVersion());
					}       
					// Only packages present in both the map and the installed list get an
					// AppStatus; entries with a null package name are skipped.
					for (AppInfo temp : installedApps) {
						if (entity != null && temp.getAppFilePackage() != null
								&& temp.getAppFilePackage().equals(
										ai.getAppFilePackage())) {
							AppStatus appStatus = new AppStatus();
							// entity is null when the package is installed but ignored; such
							// apps are skipped by the check above.
							appStatus.setDownloadStatus(entity
									.getDownloadStatus());
							appStatus
									.setInstallStatus(entity.getInstallStatus());
							appStatus.setUpdateStatus(entity.getUpdateStatus());
							ai.setAppStatus(appStatus);
							break;
						}
					}
				}
			}
			SystemClock.currentThreadTimeMillis();
		}
		return appInfos;
	}

	/**
	 * Same annotation for callers that may run before any instance exists: it builds the shared
	 * service from the given context only while it is null, and otherwise reuses the existing one
	 * and ignores context.
	 */
	public static List<AppInfo> adapterAppStatusBy(Context context,
			List<AppInfo> appInfos) {
		SystemClock.currentThreadTimeMillis();
		if (appInfos == null) {
			appInfos = null;
		} else {
			int counts = appInfos.size();
			if (counts > 0) {
				if (myAppInfoService == null) {
					myAppInfoService = new MyAppInfoService(context);
				}
				Map<String, AppInfoEntity> appInfoMap = myAppInfoService
						.getInstallNotIgnoreApps();
				List<AppInfo> installedApps = myAppInfoService
						.getMyInstalledAppInfos();
				for (int i = 0; i < counts; i++) {
					AppInfo ai = appInfos.get(i);
					AppInfoEntity entity = appInfoMap.get(ai
							.getAppFilePackage());
					if (entity != null && entity.getUpdateStatus().equals("2")) {						
						ai.setOldVersion(entity.getVersion());
					} else if (entity != null&& !entity.getVersion().equals(ai.getVersion())) {
						// This overload compares only version names, not codes, so any difference
						// sets oldVersion and stores update status "2", even when the server
						// version is lower than the installed one.
						ai.setOldVersion(entity.getVersion());
						myAppInfoService.updateAppUpdateStatusAndVersionByPackageName(ai.getAppFilePackage(),"2",ai.getVersion());
					}
					for (AppInfo temp : installedApps) {
						if (entity != null && temp.getAppFilePackage() != null
								&& temp.getAppFilePackage().equals(
										ai.getAppFilePackage())) {
							AppStatus appStatus = new AppStatus();
							appStatus.setDownloadStatus(entity
									.getDownloadStatus());
							appStatus
									.setInstallStatus(entity.getInstallStatus());
							appStatus.setUpdateStatus(entity.getUpdateStatus());
							ai.setAppStatus(appStatus);
							break;
						}
					}
				}
			}
			SystemClock.currentThreadTimeMillis();
		}
		return appInfos;
	}
}
