/*
 * Shows a status toast for download, install and uninstall broadcasts and reports some outcomes to
 * the statistics service. onReceive accepts only four action strings and switches on the "msgId"
 * extra, using "appName" in the toast text and "AppPackName" in reports. Each toast goes through
 * setUpToastViews, which reuses one Toast held by this instance. Install success, uninstall
 * success and download success each queue a SendUserOptTask on the shared thread pool with
 * operation codes "8", "9" and "10" and the device MAC from Tools.getMyMac().
 */
package com.lorretec.appstore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretec.appstore.R;
import com.lorretec.appstore.bean.UserOptParams;
import com.lorretec.appstore.constants.Constant;
import com.lorretec.appstore.task.impl.SendUserOptTask;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.utils.InflateView;
import com.lorretec.appstore.utils.ThreadPoolManager;
import com.lorretec.appstore.download.aidl.utils.Tools;

/**
 * 应用状态广播接收器
 */
public class AppManagerReceiver extends BroadcastReceiver {

	private static final String TAG = "AppManagerReceiver";

	private static final int TOAST_SHOW_TIME = 10 * 1000;// toast显示10秒钟

	/**
	 * Kept between calls on the same instance so a new message replaces the toast already showing
	 * instead of stacking a second one.
	 */
	private Toast mAppStatusToast = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		ILog.d(TAG, "onReceive");
		if (intent != null) {
			ILog.d(TAG, "intent != null");
			String action = intent.getAction();
			String appName = intent.getStringExtra("appName");
			String packName = intent.getStringExtra("AppPackName");
			// A missing extra gives -1, which matches no case and falls to default, so nothing is
			// shown or reported.
			int msgId = intent.getIntExtra("msgId", -1);
			// Any other action is ignored, even when it carries a msgId.
			if ("com.lorretec.appstore.download.action".equals(action)
					|| "com.lorretec.appstore.update.action".equals(action)
					|| "com.lorretec.appstore.install.action".equals(action)
					|| "com.lorretec.appstore.uninstall.action".equals(action)) {
				ILog.d(TAG, msgId + "");
				switch (msgId) {
				case Constant.sMSG_INSTALLING: // 开始安装
					setUpToastViews(context,
							context.getString(R.string.app_start_install, appName));
					break;

				case Constant.sMSG_INSTALL_SUCCESS: // 安装完成
					// The report is queued on the thread pool rather than sent inside onReceive.
					setUpToastViews(context,
							context.getString(R.string.app_installed_completed, appName));
					// 发送用户操作统计监控
					ThreadPoolManager.getInstance().addTask(
							new SendUserOptTask(new UserOptParams("8", appName, packName, Tools.getMyMac()), context));
					break;
				case Constant.sMSG_INSTALL_FAIL: // 安装失败
					setUpToastViews(context,
							context.getString(R.string.app_installed_fail, appName));
					break;
				case Constant.sMSG_UNINSTALL_SUCCESS: // 卸载成功
					setUpToastViews(context, context.getString(R.string.app_uninstall_success, appName));
					// 发送用户操作统计监控
					ThreadPoolManager.getInstance().addTask(new SendUserOptTask(new UserOptParams("9", appName, packName, Tools.getMyMac()), context));
					break;
				case Constant.sMSG_UNINSTALL_FAIL: // 卸载失败
					setUpToastViews(context, context.getString(R.string.app_uninstall_fail, appName));
					break;
				case Constant.sMSG_DOWNLOADING: // 开始下载
					setUpToastViews(context, context.getString(R.string.app_start_download, appName));
					break;
				case Constant.sMSG_DOWNLOAD_FAIL: // 下载失败
					setUpToastViews(context, context.getString(R.string.app_download_fail, appName));
					break;
				// These two messages are general, so appName is not formatted into them.
				case Constant.sMSG_STORAGE_NOT_ENOUGH: // 存储空间不足
					setUpToastViews(context, context.getString(R.string.storage_not_enough));
					break;
				case Constant.sMSG_NETWORK_EXCEPTION: // 网络异常
					setUpToastViews(context, context.getString(R.string.tip_network_anomaly));
					break;
				case Constant.sMSG_INSTALL_FILE_NOT_EXIST: // 安装包不存在
					setUpToastViews(context, context.getString(R.string.app_installed_fail_file_not_exist, appName));
					break;
				// Download success shows no toast; it only queues the report with code "10".
				case Constant.sMSG_DOWNLOAD_SUCCESS: // 应用运行
					// 发送用户操作统计监控
					ThreadPoolManager.getInstance().addTask(
							new SendUserOptTask(new UserOptParams("10", appName, packName, Tools.getMyMac()), context));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * to provide Operation status display
	 */
	public void setUpToastViews(Context mContext, String message) {
		// A fresh view is inflated on every call, so text set for one message never carries over
		// to the next.
		InflateView mInflateView = new InflateView(mContext);
		View toastView = mInflateView.inflateView(R.layout.app_toast);
		TextView view = (TextView) toastView.findViewById(R.id.app_name);
		TextView appStatusMessage = (TextView) toastView
				.findViewById(R.id.app_status_message);
		// show new toast
		appStatusMessage.setTextColor(Color.WHITE);
		appStatusMessage.setText(message);
		// On the first call the toast is created at the bottom with a 10 pixel x and y offset and
		// given the new view.
		if (mAppStatusToast == null) {
			mAppStatusToast = new Toast(mContext);
			mAppStatusToast.setGravity(Gravity.BOTTOM, 10, 10);
			mAppStatusToast.setDuration(TOAST_SHOW_TIME);
			mAppStatusToast.setView(toastView);
		} else {
			// On later calls the visible toast is cancelled and its view swapped. If that throws,
			// the toast is dropped and this message is not shown; the next call then builds a new
			// toast.
			try{
				mAppStatusToast.cancel();
				mAppStatusToast.setView(toastView);
			}catch (Exception e){
				e.printStackTrace();
				if (mAppStatusToast != null) {
					mAppStatusToast = null;
				}
				return ;
			}
		}
		mAppStatusToast.show();
	}
}
