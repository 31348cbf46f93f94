/*
 * Reports one user operation to the server. run() builds a GET URL from the params and sends it
 * through the application's shared HTTP client, then only logs the returned status. Any failure is
 * logged and dropped, not retried or rethrown. The connection is closed in finally whenever a
 * response came back.
 */
package com.lorretec.appstore.task.impl;

import android.content.Context;

import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.bean.UserOptParams;
import com.lorretec.appstore.constants.Constant;
import com.lorretec.appstore.http.Response;
import com.lorretec.appstore.utils.ILog;

import org.json.JSONObject;

/**
 * 用户行为上报任务：以GET方式把一次用户操作(UserOptParams)提交到submitUserOpera接口
 */
public class SendUserOptTask implements Runnable {
	private static final String TAG = "SendUserOptTask";

	private UserOptParams mParams;

	/**
	 * The context is not needed to send the report.
	 */
	public SendUserOptTask(UserOptParams params, Context context) {
		mParams = params;
	}

	@Override
	public void run() {
		String url = Constant.URLUtil.getUserOperationUrlBy(mParams);
		ILog.d(TAG, "url = " + url);
		// Stays null until the request returns, so the finally block closes only a connection that
		// was actually opened.
		Response response = null;
		try {
			response = AppStoreApplication.getHttpClient().get(url);
			JSONObject body = response.asJSONObject();
			ILog.d(TAG, "optType=" + mParams.getOptType() + " respseStatus="
					+ body.optString(Constant.sRESPSE_STATUS));
		} catch (Exception e) {
			ILog.e(TAG, "send user operation failed:" + e);
		} finally {
			if (response != null) {
				response.clolseConn();
			}
		}
	}
}
