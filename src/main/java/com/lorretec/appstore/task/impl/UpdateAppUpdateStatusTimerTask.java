/*
 * Runs on a Timer to refresh which installed apps can be updated. It asks MyAppInfoService for the
 * request URL and fetches the server's answer with the shared HTTP client. AppInfoResolve parses
 * that answer, and the same service writes each updatable app's status and new version back. Any
 * exception ends the run with a log line, and rows already updated in that run stay updated.
 */
package com.lorretec.appstore.task.impl;

import android.content.Context;

import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.constants.Constant;
import com.lorretec.appstore.database.MyAppInfoService;
import com.lorretec.appstore.http.Response;
import com.lorretec.appstore.utils.AppInfoResolve;
import com.lorretec.appstore.utils.ILog;

import java.util.List;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 更新待更新应用的状态：把已安装且未忽略更新的应用提交到getUpdateAppList接口，
 * 服务器返回的版本号与本地不同的应用，在我的应用数据库中标记为可更新("2")。
 */
public class UpdateAppUpdateStatusTimerTask extends TimerTask {
	private static final String TAG = "UpdateAppUpdateStatusTimerTask";

	private Context mContext;

	public UpdateAppUpdateStatusTimerTask(Context context) {
		mContext = context;
	}

	@Override
	public void run() {
		MyAppInfoService myAppInfoService = new MyAppInfoService(mContext);
		String url = myAppInfoService.getOnlineAppUpdateRquestUri();
		// 没有已安装且未忽略更新的应用
		if (url == null) {
			return;
		}
		Response response = null;
		try {
			response = AppStoreApplication.getHttpClient().get(url);
			JSONObject body = response.asJSONObject();
			// 版本号与本地不同的应用会被设置旧版本号
			List<AppInfo> appInfos = new AppInfoResolve(mContext)
					.resolveUpdateJson(body, null);
			for (AppInfo appInfo : appInfos) {
				// Entries without an old version are skipped, so their stored status and version
				// are not touched.
				if (appInfo.getOldVersion() != null) {
					// Writes the server's version together with the status, keyed by package name,
					// so the stored version follows what the server offers.
					myAppInfoService.updateAppUpdateStatusAndVersionByPackageName(
							appInfo.getAppFilePackage(),
							Constant.ABLE_UPDATE_STATUS, appInfo.getVersion());
					ILog.d(TAG, "updatable:" + appInfo.getAppFilePackage());
				}
			}
		} catch (Exception e) {
			ILog.e(TAG, "update app update status failed:" + e);
		} finally {
			if (response != null) {
				response.clolseConn();
			}
		}
	}
}
