/*
 * Hands data to other components by sending broadcast Intents from the given Context. report puts
 * a log string under "info" on the log-collection action. reportMacAnddevType puts a MAC and a
 * device type under "mac" and "devicetype" on a separate action. Neither method returns anything.
 */
package com.galtedex.sendlog;

import android.content.Context;
import android.content.Intent;

/**
 * 第三方日志上报Java接口
 * 
 */
public class LogReporter {

	private static final String ACTION_LOG_COLLECTION = "com.galtedex.log.collection";
	private static final String ACTION_DEVICE_INFO_COLLECTION = "com.galtedex.device.info.collection";
	private static final String KEY_INFO = "info";
	private static final String KEY_MAC = "mac";
	private static final String KEY_DEVICET_YPE = "devicetype";

	/**
	 * 第三方日志上报
	 * 
	 * @param context
	 *            上下文
	 * @param info
	 *            第三方上报日志内容
	 */
	public static void report(Context context, String info) {
		// The Intent carries only an action and extras, so any receiver registered for this action
		// gets it. A null info is stored as a null extra.
		Intent i = new Intent(ACTION_LOG_COLLECTION);
		i.putExtra(KEY_INFO, info);
		context.sendBroadcast(i);
	}

	/***
	 * 上报设备MAC地址，设备类型
	 * 
	 * @param context
	 * @param mac
	 * @param deviceType
	 */
	public static void reportMacAnddevType(Context context, String mac,
			String deviceType) {
		Intent i = new Intent(ACTION_DEVICE_INFO_COLLECTION);
		i.putExtra(KEY_MAC, mac);
		i.putExtra(KEY_DEVICET_YPE, deviceType);
		context.sendBroadcast(i);
	}
}
