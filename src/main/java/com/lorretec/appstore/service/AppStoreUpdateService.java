package com.lorretec.appstore.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorretec.appstore.utils.ILog;

/**
 * 
* @ClassName: AppStoreUpdateService
* @Description: ({应用商店自升级后台服务})
* <p>由 MainActivity（无参数）和 AboutActivity（fromAbout="true"）启动，检查交给 UpdateManager，
* 检查或升级结束后由 UpdateManager 停止本服务。</p>
 */
public class AppStoreUpdateService extends Service {
	private String TAG = "AppStoreUpdateService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 没有 fromAbout 参数时按 "" 处理，即不是从关于页面发起的检查
		String fromAbout = intent == null ? null : intent.getStringExtra("fromAbout");
		if (fromAbout == null) {
			fromAbout = "";
		}
		ILog.d(TAG, "onStartCommand fromAbout:" + fromAbout);
		UpdateManager.getInstance(this, fromAbout);
		return Service.START_NOT_STICKY;
	}
}
