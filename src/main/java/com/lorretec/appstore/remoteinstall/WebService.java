package com.lorretec.appstore.remoteinstall;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lorretec.appstore.utils.ILog;

/**
 * Runs the LAN install web server (WebServer) on port 8888 while RemoteInstallActivity is bound to
 * it. The server answers from assets/appstore and saves uploads under appstore/third; on destroy it
 * is stopped and its listening socket closed, which frees the port.
 */
public class WebService extends Service {
	private static final String TAG = "WebService";

	/** The port RemoteInstallActivity shows in its address, http://<ip>:8888/. */
	public static final int PORT = 8888;
	/** Folder of the served pages, the same as HtmlSupport's realdir. */
	private static final String WEB_ROOT = "appstore";

	private final IBinder mBinder = new MyBinder();
	private WebServer mWebServer;

	public class MyBinder extends Binder {
		public WebService getService() {
			return WebService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ILog.i(TAG, "start web server on port " + PORT);
		mWebServer = new WebServer(PORT, WEB_ROOT, this);
		mWebServer.setDaemon(true);
		mWebServer.start();
	}

	@Override
	public void onDestroy() {
		ILog.i(TAG, "stop web server");
		if (mWebServer != null) {
			mWebServer.close();
			// Ends the server loop if it has not reached accept() yet.
			mWebServer.interrupt();
			mWebServer = null;
		}
		super.onDestroy();
	}
}
