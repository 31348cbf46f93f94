/*
 * Starts other activities or apps for JS and answers with the string "true" or "false". execute
 * routes three actions: startActivity targets a class in this app by name, startAction fires an
 * intent action, and startPackage picks one of four launch styles by inspecting its first
 * argument. On most paths, the JSON arrays in later arguments become intent extras through
 * putExtraIntent. Successful package launches also send a broadcast that records the package name.
 */
package org.apache.cordova.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.galtedex.toolbox.ILog;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLauncher extends CordovaPlugin {
	private static final String TAG = "AppLauncher";
	/**
	 * Broadcast action sent after a package launch succeeds, carrying the package name under
	 * KEY_PACKAGE.
	 */
	private static final String APP_RECORD = "com.lorretec.AppPlayRecord";
	private static final String KEY_PACKAGE = "packageName";

	/**
	 * Returns false only for an unknown action. A failure inside a known action still returns
	 * true, with "false" as the success payload.
	 */
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
		boolean flag = true;
		if(action.equals("startActivity")){
			callbackContext.success(startActivity(args));
		}else if(action.equals("startPackage")){
			callbackContext.success(startPackage(args));
		}else if(action.equals("startAction")){
			callbackContext.success(startAction(args));
		}else{
			flag = false;
		}
		return flag;
	}
	public String startActivity(CordovaArgs args) {
		String result = "";
		try {
			String sClass = args.getString(0);
			// Semicolons are stripped anywhere in the name, so "com.a.Main;" becomes "com.a.Main";
			// Class.forName then needs that class to be loadable in this app.
			sClass = sClass.replaceAll(";", "");
			Intent startIntent = new Intent().setClass(this.cordova.getActivity(), Class.forName(sClass));
			Integer extraIntent = 0;

			// The pre-increment starts at argument 1 and reads until the first argument that
			// isNull reports. Each argument read must be a JSON array string of objects with key,
			// value and type.
			while (!args.isNull(++extraIntent)) {
				putExtraIntent(startIntent, new JSONArray(args.getString(extraIntent)));
			}

			this.cordova.getActivity().startActivity(startIntent);
			result = "true";
		} catch (Exception e) {
			Log.e(TAG, "StartByActivity Error: " + e.getMessage());
			result = "false";
		}
		return result;
	}
	
	/**
	 * Chooses a launch style from the shape of the first argument. For example, "com.a/.Main" goes
	 * to startByClass, "com.a" and "S.package=com.a;..." go to startByPackage, and text containing
	 * "detail" is viewed as a URI.
	 */
	private String startPackage(CordovaArgs args) throws JSONException {
		
		String sClass = "";
		try{
			sClass = args.getString(0);
		}catch(Exception e){
			Log.e(TAG, e.getMessage());
			return "false";
		}
		// Checked first, so even a component string that contains "detail" is opened as a URI
		// instead of by class.
		if(sClass.trim().contains("detail")){
			return startByYouKu(sClass);
	
		}
		if(!sClass.contains("S.package") && (sClass.contains("/") || sClass.contains("="))){
			return startByClass(sClass);
		}else{
		
			boolean isOk = startByPackage(sClass, args);
			if(isOk){
				return "true";
			}else{
				return "false";
			}
		}
	}
	
	/**
	 * Handles either a plain package name or a semicolon list of S.-prefixed key=value pairs. In
	 * the list form, S.package names the package and every other S. pair becomes a string extra.
	 */
	private boolean startByPackage(String sClass, CordovaArgs args) {
		ILog.d(TAG, "startByPackage : "+sClass);
		boolean flag;
		if(TextUtils.isEmpty(sClass)) {
			flag = false;
		} else if (!sClass.contains("S.package")) {
			// Plain form: semicolons are stripped and the rest must be a launchable package.
			// Extras from argument 1 on are applied as in startActivity.
			String sPackage = sClass.replaceAll(";", "");
			Context context = this.cordova.getActivity();
			PackageManager packageManager = context.getPackageManager();
			Intent intent = null;
			try {
			    // 包名是否合法由 getLaunchIntentForPackage 函数来判定
			    intent = packageManager.getLaunchIntentForPackage(sPackage);
			} catch(Exception e) {
				ILog.e(TAG, "Error: '" + sPackage + "' " + e.getMessage());
			}
			if(intent == null) {
				flag = false;
			} else {
				try {
					Integer i = 0;
					while (!args.isNull(++i)) {
						putExtraIntent(intent, new JSONArray(args.getString(i)));
					}
					context.startActivity(intent);
					// 应用启动成功，发送广播
					sendBroadcastToTarget(APP_RECORD, KEY_PACKAGE, sPackage);
					flag = true;
				} catch (Exception e) {
					Log.e(TAG, "StartByPackage Error: " + e.getMessage());
					flag = false;
				}
			}
		} else {
			// For "S.package=com.a;S.mode=full;x", the package is com.a, the extra mode="full" is
			// stored at index 1, and "x" has no '=' and is skipped.
			String[] temps = sClass.split(";");
			int size = temps.length;
			// Indexed like temps, so positions that held no S. pair stay null and are skipped when
			// extras are added.
			ArgConstant[] otherArgs = new ArgConstant[size];
			String sPackage = null;
			
			for(int i = 0; i < size; i++) {
				String str = temps[i];
				if(str == null || "".equals(str)) continue;
				if(str.contains("=")) {
					// Splitting at the first '=' keeps any later '=' as part of the value.
					int index = str.indexOf("=");
					String[] map = {str.substring(0, index), str.substring(index + 1, str.length())};
					if(map[0].startsWith("S.package")) {
						sPackage = map[1];
					} else if(map[0].startsWith("S.")) {
						ArgConstant constant = new ArgConstant();
						constant.key = map[0].substring(2);
						constant.value = map[1];
						otherArgs[i] = constant;
					}
				}
			}
			// Without an S.package entry nothing is launched. The trailing CordovaArgs are never
			// read in this form.
			if(sPackage == null) {
				flag = false;
			} else {
				Context context = this.cordova.getActivity();
				PackageManager packageManager = context.getPackageManager();
				// 包名是否合法由 getLaunchIntentForPackage 函数来判定
                Intent intent = null;
                try {
                    intent = packageManager.getLaunchIntentForPackage(sPackage);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
				if(intent == null) {
					flag = false;
				} else {
				    // 携带剩下的值
					for(int i = 0; i < size; i++) {
						if(otherArgs[i] != null) {
							ArgConstant constant = otherArgs[i];
							intent.putExtra(constant.key, constant.value);
						}
					}
					try{
						context.startActivity(intent);
						// 应用启动成功，发送广播
						sendBroadcastToTarget(APP_RECORD, KEY_PACKAGE, sPackage);
						flag = true;
					}catch(Exception e){
						Log.e(TAG, e.getMessage());
						flag = false;
					}
				}
			}
		}
		return flag;
	}

	private String startByClass(String sClass) throws JSONException {
		Log.d(TAG, "startByClass");
		Context context = this.cordova.getActivity();
		try{
			Intent intent = new Intent();
			// Splits on '/', falling back to '=' when there is no '/'; filter drops the empty
			// pieces. For example, "com.a/.Main" gives [com.a, .Main], and the leading dot is then
			// expanded to "com.a.Main". An input with no pieces throws on get(0) and yields
			// "false".
			String[] temps = sClass.split("/");
			if(temps.length < 2){
				temps = sClass.split("=");
			}
			List<String> list = filter(temps);
			String packageName = list.get(0);
			String activity = "";
			if(list.size() >= 2){
				activity = list.get(1);
			}
			if(activity.startsWith(".")){
				activity = packageName + activity;
			}
			ComponentName comp = new ComponentName(packageName, activity);
			intent.setComponent(comp);
			context.startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
			return "false";
		}
		return "true";
	}
	
	private String startByYouKu(String sClass) {
		Log.d(TAG, "startByYouKu");
		Context context = this.cordova.getActivity();
		// Uses the VIEW action with the whole string as data. Any exception, such as no activity
		// handling the URI, yields "false".
		Intent intent = new Intent("android.intent.action.VIEW");
		try{
			intent.setData(Uri.parse(sClass));
			context.startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
			return "false";
		}
		return "true";
	}
	
	private String startAction(CordovaArgs args) {
		String result = "";
		Context context = this.cordova.getActivity();
		try {
			Intent startIntent = new Intent();
			String sAction = args.getString(0);
			sAction = sAction.replaceAll(";", "");
			ILog.d(TAG, "startAction action == "+sAction);
			Integer extraIntent = 0;
			// Unlike startActivity, this path sets only an action, with no class, and adds
			// FLAG_ACTIVITY_NEW_TASK.
			startIntent.setAction(sAction);
			startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			while (!args.isNull(++extraIntent)) {
				putExtraIntent(startIntent, new JSONArray(args.getString(extraIntent)));
			}
			context.startActivity(startIntent);
			result = "true";
		} catch (Exception e) {
			ILog.e(TAG, "StartByAction Error: " + e.getMessage());
			result = "false";
		}
		return result;
	}

	/**
	 * Each object needs key, value and type strings, and type selects the parse: {key:"n",
	 * value:"5", type:"Integer"} puts int 5, "Uri" sets the intent data and ignores key, and any
	 * other type puts the value as a String. A missing field stops the rest of this array. A
	 * number parse failure propagates to the caller's catch, which reports "false".
	 */
	private void putExtraIntent(Intent intent, JSONArray extraArray) {
		try {
			for (Integer i = 0; i < extraArray.length(); ++i) {
				JSONObject obj = (JSONObject)extraArray.get(i);
				String key = obj.getString("key");
				String val = obj.getString("value");
				String type = obj.getString("type");
				if ("Integer".equals(type)) {
					intent.putExtra(key, Integer.parseInt(val));
				}
				else if ("Boolean".equals(type)) {
					intent.putExtra(key, Boolean.parseBoolean(val));
				}
				else if ("Byte".equals(type)) {
					intent.putExtra(key, Byte.parseByte(val));
				}
				else if ("Short".equals(type)) {
					intent.putExtra(key, Short.parseShort(val));
				}
				else if ("Long".equals(type)) {
					intent.putExtra(key, Long.parseLong(val));
				}
				else if ("Float".equals(type)) {
					intent.putExtra(key, Float.parseFloat(val));
				}
				else if ("Double".equals(type)) {
					intent.putExtra(key, Double.parseDouble(val));
				}
				else if("Uri".equals(type)) {
					intent.setData(Uri.parse(val));
				}
				else {
					intent.putExtra(key, val);
				}
			}
		}
		catch (JSONException e) {
			Log.e(TAG, "PutExtraIntent Error: " + e.getMessage());
		}
	}
	
	/**
	 * Key/value pair collected from one S.-prefixed entry in startByPackage.
	 */
	private class ArgConstant {
		public String key;
		public String value;
	}
	
	/**
	 * Returns null only for a null array; otherwise it returns the non-empty pieces in their
	 * original order.
	 */
	private List<String> filter(String[] strings){
		List<String> list = null;
		if(null == strings ){
			return list;
		}
		list = new ArrayList<String>();
		for(int i = 0; i < strings.length; i++){
			String temp = strings[i];
			if(!TextUtils.isEmpty(temp)){
				list.add(temp);
			}
		}
		return list;
	}
	
	/**
	 * Skips sending when action is empty, and sends through the Cordova context rather than the
	 * activity.
	 */
	private void sendBroadcastToTarget(String action, String key, String args){
		if(!TextUtils.isEmpty(action)){
			Context context = this.cordova.getContext();
			Intent intent = new Intent(action);
			intent.putExtra(key, args);
			context.sendBroadcast(intent);
			ILog.d(TAG, "sendBroadcast -->  action = " + action + "; key : " + key + " ; args = " + args);
		}
	}
}
