/*
 * Turns a JS-supplied string into an Android Intent by wrapping it as "#Intent;" + string + ";end"
 * and parsing it with Intent.parseUri. The resulting intent is then either broadcast or used to
 * start an activity. Only "startAction" is handled; execute returns true for any action and sends
 * no callback result.
 */
package org.apache.cordova.plugin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.galtedex.download.tools.ILog;

import java.net.URISyntaxException;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONException;

/**
 * 解析自定义协议，并进行启动
 */

public class IntentConfig extends CordovaPlugin {

	private static final String TAG = "IntentConfig";

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
	}

	@Override
	public boolean execute(final String action, CordovaArgs args,
						   final CallbackContext callbackContext) throws JSONException {
		if (Constant.START_ACTION.equals(action)) {
			startAction(args.getString(0));
		}
		return true;
	}

	public void startAction(String action) {
		String before = "#Intent;";
		String after = ";end";

		// Null input and strings shorter than two characters are rejected before parsing.
		if (action == null || action.length() < 2) {
			ILog.e(TAG, "action from server invaild");
			return;
		}

		// Drops one trailing semicolon so the wrapper does not produce ";;end". For example,
		// "action=x;" becomes "#Intent;action=x;end".
		if (action.endsWith(";")) {
			action = action.substring(0, action.length() - 1);
		}

		StringBuffer sb = new StringBuffer(before);
		sb.append(action);
		sb.append(after);

		try {
			Intent intent = Intent.parseUri(sb.toString(), 0);
			if (intent == null) {
				ILog.e(TAG, "startAction ,but intent = null !");
				return;
			}

			// 在新的任务栈中启动，并清除其上的界面
			int flag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
			intent.addFlags(flag);

			intent.getStringExtra("broadcast");
			// The string extras come from the parsed URI itself, for example "S.broadcast=true". A
			// "data" extra, when non-empty, replaces the intent's data URI.
			String booleanStr = intent.getStringExtra("broadcast");
			String data = intent.getStringExtra("data");

			if (!TextUtils.isEmpty(data)) {
				intent.setData(Uri.parse(data));
			}

			// Only the exact string "true" routes to sendBroadcast; anything else, including a
			// missing extra, starts an activity.
			if ("true".equals(booleanStr)) {
				ILog.d(TAG, "startAction by send broadcast");
				cordova.getContext().sendBroadcast(intent);
			} else {
				cordova.getContext().startActivity(intent);
                ILog.d(TAG, "startAction by activity ; classlist_id : " + intent.getStringExtra("classlist_id"));
			}

		} catch (URISyntaxException e) {
			ILog.e(TAG, "" + e.getMessage());
		} catch (ActivityNotFoundException e) {
			ILog.e(TAG, "" + e.getMessage());
		}
	}

	private class Constant {
		// 启动Intent
		public static final String START_ACTION = "startAction";
	}

}
