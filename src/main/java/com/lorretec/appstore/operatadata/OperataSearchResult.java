/*
 * Parses a search response into GetSearchResponse and overlays each returned app with status read
 * from the local database through MyAppInfoService. Status 0 with a resultList sets code 1. Status
 * 3 or a null resultList sets -2, status 1 sets -1, and parse errors set -4. adapterAppStatusBy
 * also writes to the database: an app found in the not-ignored map whose server version differs
 * from the stored one gets update status "2" and the new version.
 */
package com.lorretec.appstore.operatadata;

import android.content.Context;
import android.os.SystemClock;

import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.bean.AppStatus;
import com.lorretec.appstore.bean.GetSearchResponse;
import com.lorretec.appstore.database.AppInfoEntity;
import com.lorretec.appstore.database.MyAppInfoService;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OperataSearchResult extends OperataData<GetSearchResponse> {

	private String TAG = "OperataAppListForAppType";
	private Context mContext;
	/**
	 * Built in the constructor from the context; adapterAppStatusBy uses it for reads and writes.
	 */
	private MyAppInfoService myAppInfoService;

	public OperataSearchResult(String url, Context context) {
		mUrl = url;
		mContext = context;
		myAppInfoService = new MyAppInfoService(mContext);
	}

	@Override
	public void operateBody(JSONObject responseJSON) {
		if (responseJSON != null) {
			try {
				GetSearchResponse responseData = new GetSearchResponse();
				int respseStatus = responseJSON.getInt("respseStatus");
				String respseDesc = responseJSON.getString("respseDesc");

				// Status 3 is reported as -2, kept apart from the -1 used for status 1.
				if (respseStatus == 3) {
					mResult.setResultCode(-2);
					return;
				}
				if (respseStatus == 0) {
					JSONObject resultObject = responseJSON.getJSONObject("resultObject");
					boolean hasNextPage = resultObject.getBoolean("hasNextPage");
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
					// isNull is true both for an absent key and for a JSON null, so either gives
					// -2 instead of a parse error.
					if (resultObject.isNull("resultList")) {
						mResult.setResultCode(-2);
						return;
					}
					String resultList = resultObject.getString("resultList");
					if (StringUtils.hasText(resultList)) {
						Type listType = new TypeToken<ArrayList<AppInfo>>() {
						}.getType();
						Gson gson = new Gson();
						List<AppInfo> appList = gson.fromJson(resultList, listType);
						// The list is enriched with local status before it is stored in the
						// response.
						responseData.setResultList(adapterAppStatusBy(appList));
					}
					mResult.setData(responseData);
					mResult.setResultCode(1);
				} else if (respseStatus == 1) {
					mResult.setResultCode(-1);
					return;
				}

			} catch (Exception e) {
				mResult.setResultCode(-4);
				String message = "Json parse error";
				if (e != null) {
					message = e.getMessage();
				}
				ILog.d(TAG, "Exception = " + message);
			}

		}
	}

	/** 根据从数据库中获取的软件状态刷新服务器取到软件列表数据 **/
	private List<AppInfo> adapterAppStatusBy(List<AppInfo> appInfos) {
		// Thread CPU time in milliseconds, used only for the duration log below.
		long oldTime = SystemClock.currentThreadTimeMillis();

		if (appInfos == null) {
			return appInfos;
		}
		int counts = appInfos.size();
		if (counts > 0) {
			// Both database reads run once per call, not once per app; appInfoMap is keyed by
			// package name.
			Map<String, AppInfoEntity> appInfoMap = myAppInfoService.getInstallNotIgnoreApps();
			List<AppInfo> installedApps = myAppInfoService.getMyInstalledAppInfos();
			for (int i = 0; i < counts; i++) {
				AppInfo ai = appInfos.get(i);
				AppInfoEntity entity = appInfoMap.get(ai.getAppFilePackage());
				// Versions are compared as strings, so any difference triggers an update. For
				// example, server "2.0" against local "1.5" sets oldVersion "1.5" and stores
				// status "2" with version "2.0".
				if (entity != null && !entity.getVersion().equals(ai.getVersion())) {
					ai.setOldVersion(entity.getVersion());
					myAppInfoService.updateAppUpdateStatusAndVersionByPackageName(ai.getAppFilePackage(), "2", ai.getVersion());
				}
				// entity is taken from the not-ignored map, so an app that is installed but absent
				// from that map has no entity and is given no status from the database.
				for (AppInfo temp : installedApps) {
					// Status is copied only when the package also appears in installedApps; the
					// loop stops at the first match.
					if (entity != null && temp.getAppFilePackage() != null && temp.getAppFilePackage().equals(ai.getAppFilePackage())) {
						AppStatus appStatus = new AppStatus();
						appStatus.setDownloadStatus(entity.getDownloadStatus());
						appStatus.setInstallStatus(entity.getInstallStatus());
						appStatus.setUpdateStatus(entity.getUpdateStatus());
						ai.setAppStatus(appStatus);
						break;
					}
				}
			}
		}
		long duration = SystemClock.currentThreadTimeMillis() - oldTime;
		ILog.d(TAG, "duration = " + duration);
		return appInfos;

	}

}
