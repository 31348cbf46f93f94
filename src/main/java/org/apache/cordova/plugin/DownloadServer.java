/*
 * Fronts the singleton ResDownloadManger for JS. "start" fills a RequestBeen with SystemInfoUtil
 * values plus a JS-supplied URL, then starts the manager with the listener ls. "prestart" stores a
 * callback context that is kept open, and every event ls receives is pushed through it as {"url":
 * e.data}. The remaining actions stop the manager, query it for paths, or return a file's text.
 * prestart must come before start for events to reach JS; until then sendUpdate only logs.
 */
package org.apache.cordova.plugin;

import android.app.Activity;
import android.util.Log;

import com.galtedex.download.control.ResDownloadListener;
import com.galtedex.download.control.ResDownloadManger;
import com.galtedex.download.model.RequestBeen;
import com.galtedex.download.model.ResDownloadEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;
import org.mkit.lib.MKActivity;

public class DownloadServer extends CordovaPlugin {
	/**
	 * Static fields are evaluated when the class first loads, so the MKActivity instance must
	 * already exist by then.
	 */
	private static Activity activity = MKActivity.getInstance()
			.getActivity();
	private static ResDownloadManger lm = ResDownloadManger.getInstance();
	
	/**
	 * Set only by "prestart"; a later "prestart" replaces it, and events then go to the newest JS
	 * callback.
	 */
	private CallbackContext retCallbackContext;

	public DownloadServer() {
		lm.init(activity);
	}

	public boolean execute(String action, CordovaArgs args,
			CallbackContext callbackContext) throws JSONException {
		Log.e("TAG", "yd execute action   " + action);
		// Stays true unless start throws or the action is unknown. "start" and "stop" send no
		// callback result of their own.
		boolean ret = true;
		if (action.equals("start")) {
			String url = null;
			// When the argument is missing, the exception is swallowed and a null url is passed on
			// as been.ip.
			try {
				url = args.getString(0);
			} catch (Exception e) {
			}
			RequestBeen been = new RequestBeen();
			been.platFrom = SystemInfoUtil.self().getPlatform();
			been.cityCode = SystemInfoUtil.self().getCityCode();
			been.ip = url;
			been.versionCode = SystemInfoUtil.self().getSoftwareVersion();
			Log.i("devuser", SystemInfoUtil.self().getPlatform()+"==="+SystemInfoUtil.self().getCityCode()+"==="+SystemInfoUtil.self().getSoftwareVersion());
			try {
				lm.start(ls, been);
			} catch (Exception e) {
				ret = false;
			}
		} else if (action.equals("stop")) {
			lm.stop();
		} else if (action.equals("getLocalUrl")) {
			String url = args.getString(0);
			Log.e("TAG", "yd path:" + url);
			String rets = lm.getLocalUrl(url);
			JSONObject retjson = new JSONObject();
			retjson.put("url", rets);
			callbackContext.success(retjson);
		} else if (action.equals("prestart")) {
			// Keeping the callback open lets sendUpdate deliver repeated results to the same JS
			// callback.
			retCallbackContext = callbackContext;
			PluginResult pluginResult = new PluginResult(
					PluginResult.Status.OK, "*M-KIT:Listener:add*");
			pluginResult.setKeepCallback(true);
			callbackContext.sendPluginResult(pluginResult);
		}else if(action.equals("readFile")){
			String url = args.getString(0);
			Log.e("TAG", "yd path:" + url);
			callbackContext.success(readTextFile(url));
		}else if(action.equals("getWorkPath")){
			String path = lm.getLoadPath();
			Log.e("TAG", "yd getworkpath:"+path);
			callbackContext.success(path);
		}else{
			ret=false;
			Log.e("TAG", "yd action error "+action);
		}

		return ret;
	}

	ResDownloadListener ls = new ResDownloadListener() {
		public void processEvent(ResDownloadEvent e) {
			super.processEvent(e);
			Log.e("TAG", "yd " + e.data);
			JSONObject obj = new JSONObject();
			try {
				obj.put("url", e.data);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			sendUpdate(obj, true);
		}
	};
	
	
	private void sendUpdate(JSONObject info, boolean keepCallback) {
		if (retCallbackContext != null) {
			PluginResult result = new PluginResult(PluginResult.Status.OK, info);
			result.setKeepCallback(keepCallback);
			retCallbackContext.sendPluginResult(result);
			Log.i("TAG", "yd sendUpdate info=" + info);
		}else{
			Log.i("TAG", "yd sendUpdate retCallbackContext = null ");
		}
	}

	/**
	 * Copies the file through a 1024-byte buffer and decodes it as UTF-8. It returns null when the
	 * file is absent, reading fails or decoding fails.
	 */
	private String readTextFile(String path) {
		String ret = null;
		File newfile = new File(path);
		if (newfile.exists()) {
			ByteArrayOutputStream outputStream;
			try {

				InputStream inputStream = new FileInputStream(newfile);
				outputStream = new ByteArrayOutputStream();
				byte buf[] = new byte[1024];
				int len;
				while ((len = inputStream.read(buf)) != -1) {
					outputStream.write(buf, 0, len);

				}
				outputStream.close();

				inputStream.close();

			} catch (Exception e) {
				e.printStackTrace();

				return ret;
			}
			try {
				ret = outputStream.toString("utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return ret;
	}
}
