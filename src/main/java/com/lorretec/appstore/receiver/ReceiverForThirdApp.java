/*
 * Runs one shared receiver instance, registered at runtime, that tells callers when a third-party
 * install or uninstall they started has finished. Install callbacks are keyed by package name, so
 * several installs can wait at once. Each callback is removed and called once, and the receiver is
 * unregistered when none remain. Uninstall tracking holds a single package name and callback, and
 * the receiver is unregistered after the first match.
 */
package com.lorretec.appstore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.lorretec.appstore.download.aidl.DownloadManager;
import com.lorretec.appstore.service.AppManagerService;
import com.lorretec.appstore.utils.ILog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 第三方应用安装、卸载完成的广播监听
 * 
 */
public class ReceiverForThirdApp extends BroadcastReceiver {

	private static String TAG = "ReceiverForSpecialInstallApp";

	private static final String sHEAD = "package:";

	/**
	 * Only one uninstall can be pending; a second registerUnInstall replaces both the package name
	 * and this callback.
	 */
	private static AppManagerService.CallBackUnInstallApp mUnInstallCallBack;

	// 每个正在安装的包各有一个回调：两个安装线程可以同时注册
	private static Map<String, DownloadManager.CallBackInstallApp> mInstallCallBacks = new ConcurrentHashMap<String, DownloadManager.CallBackInstallApp>();

	/**
	 * mInstallReceiver and mUnInstallReceiver both point to the single mInstance returned by
	 * getInstance.
	 */
	private static ReceiverForThirdApp mInstallReceiver;
	
	private static ReceiverForThirdApp mUnInstallReceiver;

	private static ReceiverForThirdApp mInstance;

	private static String mPckName;

	private static IntentFilter mIntentFilter;

	/**
	 * Creates the instance lazily on first use.
	 */
	private static ReceiverForThirdApp getInstance() {
		if (mInstance == null) {
			mInstance = new ReceiverForThirdApp();
		}
		return mInstance;
	}

	/**
	 * register install observer for third app
	 * 
	 * @param context
	 *            上下文
	 * @param pckName
	 *            安装完成的包名
	 * @param mCallBack
	 *            安装完成的回调函数
	 */
	public static synchronized void registerInstall(Context context, String pckName,
			DownloadManager.CallBackInstallApp mCallBack) {
		mInstallReceiver = getInstance();
		// Registering the same package again replaces its earlier callback, so only the newest one
		// is called.
		mInstallCallBacks.put(pckName, mCallBack);
		// Create a new intent filter object. The intent filter is used
		// to specify which broadcast intents this receiver will receive.
		mIntentFilter = new IntentFilter();

		mIntentFilter.addDataScheme("package");
		mIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		mIntentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// Registered on the caller's context, while uninstall listening uses the application
		// context. unregisterReceiver must be called on the context the receiver was registered
		// with.
		context.registerReceiver(mInstallReceiver, mIntentFilter);
	}

	/**
	 * register uninstall observer for third app
	 * 
	 * @param context
	 *            上下文
	 * @param pckName
	 *            卸载的包名
	 * @param mCallBack
	 *            卸载完成的回调函数
	 */
	public static void registerUnInstall(Context context, String pckName,
			AppManagerService.CallBackUnInstallApp mCallBack) {
		mUnInstallReceiver = getInstance();
		mPckName = pckName;
		mUnInstallCallBack = mCallBack;
		// Create a new intent filter object. The intent filter is used
		// to specify which broadcast intents this receiver will receive.
		mIntentFilter = new IntentFilter();
		mIntentFilter.addDataScheme("package");
		mIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		mIntentFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
		// The application context keeps the registration alive after the calling component is
		// destroyed.
		context.getApplicationContext().registerReceiver(mUnInstallReceiver, mIntentFilter);
	}

	
	/**
	 * 取消安装监听广播
	 * @param context
	 */
	public static void unRegisterInstall(Context context) {
		context.unregisterReceiver(mInstallReceiver);
		// Only the field is cleared; mInstance is kept and reused by the next registration.
		mInstallReceiver = null;
	}
	
	/**
	 * 取消卸载监听广播
	 * @param context
	 */
	public static void unRegisterUnInstall(Context context) {
		context.unregisterReceiver(mUnInstallReceiver);
		mUnInstallReceiver = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		ILog.d(TAG, "action= " + action + "context==null"+(context == null) );
		if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {// 监测包被安装
			String pckName = intent.getDataString().substring(sHEAD.length());
			ILog.d(TAG, sHEAD + pckName);
			// remove both fetches and clears the callback, so each callback fires at most once. A
			// package with no callback is ignored.
			DownloadManager.CallBackInstallApp installCallBack = mInstallCallBacks.remove(pckName);
			if (installCallBack != null) {
				installCallBack.onSuccess();
				ILog.d(TAG, pckName + "安装成功");
				// The receiver is unregistered only after the last pending install reports.
				// Installs still waiting keep it registered.
				if (mInstallCallBacks.isEmpty()) {
					unRegisterInstall(context);
				}
			}
		} else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {// 替换包完成,可能是安装，可能是升级
			String pckName = intent.getDataString().substring(sHEAD.length());
			ILog.d(TAG, sHEAD + pckName);
			DownloadManager.CallBackInstallApp installCallBack = mInstallCallBacks.remove(pckName);
			if (installCallBack != null) {
				installCallBack.onSuccess();
				ILog.d(TAG, pckName + "安装成功");
				if (mInstallCallBacks.isEmpty()) {
					unRegisterInstall(context);
				}
			}
		} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
			String pckName = intent.getDataString().substring(sHEAD.length());
			ILog.d(TAG, sHEAD + pckName);
			if (pckName.equals(mPckName)) {
				mUnInstallCallBack.onSuccess();
				ILog.d(TAG, pckName + "卸载成功");
				// unregisterReceiver throws IllegalArgumentException when the receiver is not
				// registered on the given context. That is caught so the callback result still
				// stands.
				try {
					unRegisterUnInstall(context);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * 检验包名是否合法
	 * 
	 * @param pckName
	 * @return
	 */
	private boolean checkPckNameValid(String pckName) {
		boolean res = false;
		if (!TextUtils.isEmpty(pckName) && pckName.equals(pckName)) {
			res = true;
		}
		return res;
	}

}
