/*
 * Ties MultiMedia to the service lifecycle: init on create, FirstSendBroadcast on each start,
 * Destroy on destroy, plus a local binder that returns this instance.
 */
package com.lorretec.appstore.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lorretec.appstore.localinstall.MultiMedia;
import com.lorretec.appstore.utils.ILog;

public class BackService extends Service {
	private static final String TAG = "BackService";
	
	private final IBinder binder = new LocalBinder();

	public class LocalBinder extends Binder {
		BackService getService() {
			return BackService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		MultiMedia.init(this);
		super.onCreate();
	}

	/**
	 * Runs on every startService call, so the broadcast is sent again on each start.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		ILog.e(TAG, "BackService onStart called");
		MultiMedia.FirstSendBroadcast(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MultiMedia.Destroy();
	}

}
