/*
 * Turns a single-app detail response into a GetAppInfoResponse stored in the inherited mResult,
 * adding what the local app database knows about that package. operateBody reads the status pair
 * first. For status 0 it deserialises resultObject as one AppInfo with Gson, then enriches it from
 * two MyAppInfoService queries: a package-keyed map of installed, non-ignored entries and the
 * installed-app list. The result code reports the outcome: -1 for an error status or a null body,
 * -4 when the database merge throws, and 1 once data is stored.
 */
package com.lorretec.appstore.operatadata;

import android.content.Context;

import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.bean.AppStatus;
import com.lorretec.appstore.bean.GetAppInfoResponse;
import com.lorretec.appstore.database.AppInfoEntity;
import com.lorretec.appstore.database.MyAppInfoService;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OperataAppDetailList extends OperataData<GetAppInfoResponse> {
	
	private String TAG = OperataAppDetailList.class.getSimpleName();
	private Context mContext;

	public OperataAppDetailList(String url,Context context) {
		this.mUrl = url;
		this.mContext = context;
	}

	@Override
	public void operateBody(JSONObject body) {
		if (body != null) {
			GetAppInfoResponse responseData = new GetAppInfoResponse();
			int respseStatus = 1;
			String respseDesc = null;
			try {
				respseStatus = body.getInt("respseStatus");
				respseDesc = body.getString("respseDesc");
				responseData.setRespseStatus(respseStatus);
				responseData.setRespseDesc(respseDesc);
				
			} catch (JSONException e) {
				// any parse failure is treated as an error status
				respseStatus = 1;
				e.printStackTrace();
			}
			// A status other than 0 or 1 matches neither branch, so mResult keeps whatever code
			// and data it already had.
			if (respseStatus == 1) {
				mResult.setResultCode(-1);
			} else if (respseStatus == 0) {
				String resultList = null;
				try {
					resultList = body.getString("resultObject");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// An empty or missing resultObject skips the merge, but status 0 still ends with
				// code 1 and no AppInfo set on the response.
				if (StringUtils.hasText(resultList)) {
					new TypeToken<AppInfo>() {
					}.getType();
					AppInfo info = new Gson().fromJson(resultList,AppInfo.class);
					if(info != null){
						try{
							MyAppInfoService myAppInfoService = new MyAppInfoService(mContext);
							Map<String, AppInfoEntity> appInfoMap = myAppInfoService.getInstallNotIgnoreApps();
							List<AppInfo> installedApps = myAppInfoService.getMyInstalledAppInfos();
							AppInfo ai = info;
							AppInfoEntity entity = appInfoMap.get(ai.getAppFilePackage());
							// Version codes are compared as strings: installed "12" against server
							// "13" records the installed version name as oldVersion, and equal
							// codes leave it unset.
							if (entity != null && !entity.getVersionCode().equals(ai.getVersionCode())) {
								ai.setOldVersion(entity.getVersion());
							}
							// Linear scan that stops at the first match; the app gets an AppStatus
							// only if its package name also appears in the installed list.
							for (AppInfo temp : installedApps) {
								// entity comes from a different query than installedApps, so it
								// is null when the package is installed but ignored; such an app
								// is given no status from the database, as in the list screens.
								if (entity != null && temp.getAppFilePackage().equals(ai.getAppFilePackage())) {
									AppStatus appStatus = new AppStatus();
									appStatus.setDownloadStatus(entity.getDownloadStatus());
									appStatus.setInstallStatus(entity.getInstallStatus());
									appStatus.setUpdateStatus(entity.getUpdateStatus());
									ai.setAppStatus(appStatus);
									break;
								}
							}
							responseData.setResultList(info);
						}catch(Exception e){
							mResult.setResultCode(-4);
							// The parsed AppInfo is still attached when the merge fails part way,
							// possibly with only some of the database fields applied.
							responseData.setResultList(info);
							ILog.e(TAG,"--AppInfo ai = info--error-");
						}
					}
				}

				mResult.setData(responseData);
				mResult.setResultCode(1);
			}
		} else {
			mResult.setResultCode(-1);
		}
	}
}
