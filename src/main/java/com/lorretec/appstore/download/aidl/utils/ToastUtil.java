/*
 * Shows a toast built from the app_toast layout, holding an app name and a status message, at the
 * bottom of the screen offset by 10 pixels each way. The AppInfo overload only takes the name from
 * the AppInfo.
 */
package com.lorretec.appstore.download.aidl.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretec.appstore.R;
import com.lorretec.appstore.bean.AppInfo;

public class ToastUtil {

	public static void setUpToastViews(Context context, AppInfo app, String msgInfo) {
		String appName = app.getName();
		setUpToastViews(context, appName, msgInfo);
	}
	
	/**
	 * Each call inflates a new view and creates a new Toast. Call it from a thread with a Looper,
	 * normally the main thread, as Toast requires.
	 */
	public static void setUpToastViews(Context context,String appName,String msgInfo) {
		Toast mToast = null;
		View toastView = null;
		LayoutInflater mflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		toastView = mflater.inflate(R.layout.app_toast, null);
		TextView appName_txt = (TextView) toastView.findViewById(R.id.app_name);
		TextView appStatus_message = (TextView) toastView.findViewById(R.id.app_status_message);
		appName_txt.setText(appName);
		appStatus_message.setText(msgInfo);

		if (mToast == null) {
			mToast = new Toast(context);
			mToast.setGravity(Gravity.BOTTOM,10,10);
			mToast.setDuration(500);
			mToast.setView(toastView);
		} else {
			try {
				mToast.cancel();
				mToast.setView(toastView);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		mToast.show();		
	}

}
