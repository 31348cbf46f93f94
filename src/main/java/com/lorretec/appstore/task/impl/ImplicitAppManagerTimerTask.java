package com.lorretec.appstore.task.impl;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.constants.Constant;
import com.lorretec.appstore.http.Response;
import com.lorretec.appstore.service.AppManagerService;
import com.lorretec.appstore.service.AppManagerService.CallBackInstallApp;
import com.lorretec.appstore.service.AppManagerService.CallBackUnInstallApp;
import com.lorretec.appstore.service.AppManagerService.ChooseType;
import com.lorretec.appstore.service.AppManagerService.InstallFailType;
import com.lorretec.appstore.service.AppManagerService.InstallType;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.utils.StreamTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 隐式应用管理任务：从getImplicitAppList接口取隐式应用列表
 * (resultObject为数组，每项含packageName, versionCode, downloadUrl, executeAction)，
 * executeAction为uninstall的已安装应用静默卸载；其余的在未安装或已装版本号较低时，
 * 下载到私有目录implict下静默安装，安装后删除安装包。静默安装和卸载需要系统权限，没有时跳过。
 */
public class ImplicitAppManagerTimerTask extends TimerTask {
	private static final String TAG = "ImplicitAppManagerTimerTask";

	private Context mContext;

	public ImplicitAppManagerTimerTask(Context context) {
		mContext = context;
	}

	@Override
	public void run() {
		String url = Constant.URLUtil.sAPP_IMPLICITAPP_LIST;
		ILog.d(TAG, "url = " + url);
		Response response = null;
		JSONArray apps = null;
		try {
			response = AppStoreApplication.getHttpClient().get(url);
			JSONObject body = response.asJSONObject();
			if (body.getInt(Constant.sRESPSE_STATUS) != Constant.sSUCCEED) {
				ILog.d(TAG, "respseStatus = " + body.getInt(Constant.sRESPSE_STATUS));
				return;
			}
			apps = body.getJSONArray(Constant.sRESULT_OBJECT);
		} catch (Exception e) {
			ILog.e(TAG, "get implicit app list failed:" + e);
			return;
		} finally {
			if (response != null) {
				response.clolseConn();
			}
		}
		for (int i = 0; i < apps.length(); i++) {
			try {
				manageApp(apps.getJSONObject(i));
			} catch (Exception e) {
				ILog.e(TAG, "manage implicit app failed:" + e);
			}
		}
	}

	private void manageApp(JSONObject app) throws Exception {
		final String packageName = app.getString(Constant.sIMPLAPP_PACKAGENAME);
		String executeAction = app.optString(Constant.sIMPLAPP_EXECUTEACTION);
		int installedVersionCode = getInstalledVersionCode(packageName);
		AppManagerService appManagerService = AppManagerService.getInstance(mContext);

		if (Constant.MYACTION_UNINSTALL.equals(executeAction)) {
			if (installedVersionCode < 0) {
				return;
			}
			if (!appManagerService.checkIsSystemInstall()) {
				ILog.d(TAG, "no system privilege, skip uninstall " + packageName);
				return;
			}
			appManagerService.unInstallApplication(ChooseType.IMPLICIT, packageName,
					new CallBackUnInstallApp() {
						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess() {
							ILog.d(TAG, "uninstall success " + packageName);
						}

						@Override
						public void onFail() {
							ILog.e(TAG, "uninstall fail " + packageName);
						}
					});
			return;
		}

		int versionCode = Integer.parseInt(app.getString(Constant.sIMPLAPP_VERSIONCODE));
		if (installedVersionCode >= versionCode) {
			return;
		}
		if (!appManagerService.checkIsSystemInstall()) {
			ILog.d(TAG, "no system privilege, skip install " + packageName);
			return;
		}
		File dir = mContext.getDir(Constant.ImplicitApp_DIR_NAME, Context.MODE_PRIVATE);
		final File apkFile = new File(dir, packageName + versionCode + Constant.APK);
		download(app.getString(Constant.sIMPLAPP_DOWNLOADURL), apkFile);
		appManagerService.installApplication(ChooseType.IMPLICIT, apkFile.getAbsolutePath(),
				new CallBackInstallApp() {
					@Override
					public void onStart(InstallType type) {
					}

					@Override
					public void onSuccess() {
						ILog.d(TAG, "install success " + packageName);
						apkFile.delete();
					}

					@Override
					public void onFail(InstallFailType type) {
						ILog.e(TAG, "install fail " + packageName);
						apkFile.delete();
					}
				});
	}

	/**
	 * 已安装的版本号，未安装时返回-1
	 */
	private int getInstalledVersionCode(String packageName) {
		try {
			return mContext.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	private void download(String url, File target) throws Exception {
		Response response = AppStoreApplication.getHttpClient().get(url);
		InputStream is = null;
		OutputStream os = null;
		try {
			is = response.asInputStream();
			os = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.flush();
		} finally {
			StreamTools.closeInputStream(is);
			if (os != null) {
				os.close();
			}
			response.clolseConn();
		}
	}
}
