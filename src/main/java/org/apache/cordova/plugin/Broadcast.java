/*
 * Bridges Android broadcasts and JavaScript. "register" builds an IntentFilter from JS-supplied
 * action and data-scheme arrays, then registers an anonymous receiver stored under the caller's
 * ID. That receiver forwards each received intent to JS through MKRenderer.javaCallJS, passing the
 * ID, the action and a JSON string from jsMessage. "unregister" removes a receiver by ID, and
 * "send" builds an Intent from a JSON description and sends it as a normal or sticky broadcast.
 * The broadcastReceivers map is the only shared state: initialize creates it, execute fills and
 * empties it, and onDestroy unregisters whatever is left.
 */
package org.apache.cordova.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mkit.lib.MKRenderer;

public class Broadcast extends CordovaPlugin {
	public static final String TAG = "Broadcast";

	// 广播接收器队列
	private HashMap<String, BroadcastReceiver> broadcastReceivers;

	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		// Must run before any execute call, because the add and remove paths use the map without a
		// null check.
		broadcastReceivers = new HashMap<String, BroadcastReceiver>();
	}

	/**
	 * Returns false only for an unrecognised action. For the three known actions, success() is
	 * sent without a payload once the work is done. A JSONException from a missing argument
	 * escapes before success() is reached.
	 */
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if (action.equals("register")) {
			addBroadcastReceiver(args.getString(0), args.getJSONObject(1));
		} else if (action.equals("unregister")) {

			removeBroadcastReceiver(args.getString(0));

		} else if (action.equals("send")) {
			sendBroadcast(args.getJSONObject(0));
		} else {
			return false;
		}
		callbackContext.success();
		return true;
	}

	/**
	 * 最后退出之前，注销所有的广播接收器
	 */
	public void onDestroy() {
		// The null check covers a destroy that arrives before initialize has created the map.
		if (broadcastReceivers != null && !broadcastReceivers.isEmpty()) {
			Iterator<Map.Entry<String, BroadcastReceiver>> iter = broadcastReceivers
					.entrySet().iterator();
			while (iter.hasNext()) {
				cordova.getContext().unregisterReceiver(
						iter.next().getValue());
			}
		}
	}

	/**
	 * 
	 * @param 注册广播接收器
	 * @param broadcastId
	 *            广播接收器与JS通信时，标示其唯一性
	 * @param args
	 *            注册广播Intent filter所需变量
	 * @throws JSONException
	 */
	private void addBroadcastReceiver(final String broadcastId, JSONObject args)
			throws JSONException {
		IntentFilter intentFilter = new IntentFilter();
		// Both the "action" and "dataScheme" arrays are required, since getJSONArray throws when
		// either key is missing and then nothing is registered. An empty array simply adds nothing
		// to the filter.
		JSONArray actions = args.getJSONArray("action");
		for (int i = 0, size = actions.length(); i < size; i++) {
			intentFilter.addAction(actions.getString(i));
		}
		JSONArray dataSchemes = args.getJSONArray("dataScheme");
		for (int i = 0, size = dataSchemes.length(); i < size; i++) {
			intentFilter.addDataScheme(dataSchemes.getString(i));
		}

		// The receiver captures broadcastId so that JS can tell which registration a forwarded
		// broadcast belongs to.
		BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// 当收到广播时，采用javascript调用处理，将广播转发给JS，JS进行广播的分发
				MKRenderer
						.javaCallJS(
								"_mkit_distributeBroadcast",
								broadcastId,
								intent.getAction(),
								jsMessage(intent));

			}
		};
		broadcastReceivers.put(broadcastId, broadcastReceiver);
		cordova.getContext().registerReceiver(broadcastReceiver, intentFilter);
	}

	/**
	 * 
	 * @param broadcastId
	 *            要注销的广播接收器的ID
	 */
	private void removeBroadcastReceiver(String broadcastId) {
		// An unknown ID is ignored, so a second unregister for the same ID does nothing.
		if (broadcastReceivers.containsKey(broadcastId)) {
			cordova.getContext().unregisterReceiver(
					broadcastReceivers.get(broadcastId));
			broadcastReceivers.remove(broadcastId);
		}
	}

	/**
	 * 
	 * 
	 * 发送广播
	 * 
	 * @param args
	 *            {
		action:"",
					data:"",
					sticky:false,
					extra:[{key:"key",value:"value",type:"String"},
					{key:"key",value:"value",type:"String"},
					{key:"key",value:"value",type:"String"},
					{key:"key",value:"value",type:"String"}
					]
			}
	 * @throws JSONException
	 */
	private void sendBroadcast(JSONObject args) throws JSONException {
		// "action" and "data" are optional: they are skipped when absent or JSON null. "sticky"
		// defaults to false, but "extra" is required because getJSONArray throws without it.
		Intent intent = new Intent();
		String action = "";
		if (!args.isNull("action")) {
			action = args.getString("action");
			intent.setAction(action);
		}
		if (!args.isNull("data")) {
			intent.setData(Uri.parse(args.getString("data")));
		}
		boolean sticky = false;
		if (!args.isNull("sticky")) {
			sticky = args.getBoolean("sticky");
		}
		// Each value is read as a string and parsed, so {key:"n",value:"42",type:"Integer"} puts
		// the int 42. Boolean is the exception and is read with getBoolean. An unrecognised type
		// is skipped. A non-numeric value throws NumberFormatException, which escapes execute.
		JSONArray extra = args.getJSONArray("extra");
		for (int i = 0, size = extra.length(); i < size; i++) {
			JSONObject extraObj = extra.getJSONObject(i);
			String type = extraObj.getString("type");
			if (type.equals("String")) {
				intent.putExtra(extraObj.getString("key"),
						extraObj.getString("value"));

			} else if (type.equals("Integer")) {
				intent.putExtra(extraObj.getString("key"),
						Integer.parseInt(extraObj.getString("value")));

			} else if (type.equals("Boolean")) {
				intent.putExtra(extraObj.getString("key"),
						Boolean.valueOf(extraObj.getBoolean("value")));

			} else if (type.equals("Double")) {
				intent.putExtra(extraObj.getString("key"),
						Double.parseDouble(extraObj.getString("value")));

			} else if (type.equals("Long")) {
				intent.putExtra(extraObj.getString("key"),
						Long.parseLong(extraObj.getString("value")));

			} else if (type.equals("Float")) {
				intent.putExtra(extraObj.getString("key"),
						Float.parseFloat(extraObj.getString("value")));

			}

		}
		if (sticky) {
			cordova.getContext().sendStickyBroadcast(intent);
			Log.d(TAG, "send_sticky_broadcast ; action = " + action);
		} else {
			cordova.getContext().sendBroadcast(intent);
			Log.d(TAG, "send_broadcast ; action = " + action);
		}
	}

	/**
	 * 拼接广播
	 * 
	 * @param 返回广播给JS，由JS进行广播的分发
	 * @param 由广播接收器回调得到的Intent数据
	 */
	private String jsMessage(final Intent i) {
		// Builds the JSON by hand. For example, data "tel:1" with extras a="x" and n=5 yields
		// {"data":"tel:1","extras":{"a":"x","n":5}}. Only String and boxed Integer, Boolean,
		// Double, Long and Float extras are emitted.
		String msg = "{";
		Bundle bundle = i.getExtras();
		// 广播可能不带任何extra
		Set<String> keys = bundle != null ? bundle.keySet() : Collections.<String>emptySet();
		// Counts emitted pairs rather than visited keys, so a skipped key never leaves a stray
		// comma.
		int index = 0;
		Uri uri = i.getData();
		if (uri != null) {
			msg += "\"data\":" + JSONObject.quote(uri.toString()) + ",";
		} else {
			msg += "\"data\":null,";
		}
		msg += "\"extras\":{";
		for (String key : keys) {
			Object value = bundle.get(key);
			// A null value gets an empty class name, so it matches neither branch and is left out.
			String valueClassName = value != null ? value.getClass().getSimpleName() : "";
			if (valueClassName.equals("String")) {
				if (index != 0) {
					msg += ",";
				}
				msg += JSONObject.quote(key) + ":" + JSONObject.quote((String) value);
				index++;
			} else if (valueClassName.equals("Integer")
					|| valueClassName.equals("Boolean")
					|| valueClassName.equals("Double")
					|| valueClassName.equals("Long")
					|| valueClassName.equals("Float")) {
				if (index != 0) {
					msg += ",";
				}
				// Numbers and booleans are appended through toString without quotes, so JS
				// receives them as JSON numbers and booleans.
				msg += JSONObject.quote(key) + ":" + value;
				index++;
			}

		}
		msg += "}}";

		return msg;
	}

}
