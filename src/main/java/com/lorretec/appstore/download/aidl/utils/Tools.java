package com.lorretec.appstore.download.aidl.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.utils.StringUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public final class Tools {
	public static final String TAG = "Tools";

	/**
	 * 判断网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		// 得到网络连接管理器
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnectedOrConnecting());
	}

	/**
	 * Get current MAC
	 */
	public static String getMyMac() {
		String mac_s = "";
		try {
			mac_s = getProperties("persist.sys.eth_mac", "");
		} catch (Exception e) {
			e.printStackTrace();
			return mac_s;
		}
		if (mac_s.equals(""))
			mac_s = getMacAddress();
		return mac_s;
	}

	/**
	 * 获取系统属性
	 *
	 * @param key          系统key
	 * @param defaultvalue 默认
	 * @return 值
	 */
	public static String getProperties(String key, String defaultvalue) {
		String Value = null;
		try {
			// SystemProperties is hidden from the SDK, so it is reached by reflection. Any failure
			// returns "".
			Class x = Class.forName("android.os.SystemProperties");
			Class h[] = new Class[2];
			h[0] = String.class;
			h[1] = String.class;
			Method get = x.getMethod("get", h);
			Object arglist[] = new Object[2];
			arglist[0] = key;
			arglist[1] = defaultvalue;
			Object retVal = new Object();

			// get is static, so the receiver object passed to invoke is ignored.
			retVal = get.invoke(retVal, arglist);
			if (retVal != null)
				Value = (String) retVal;
			// Empty, null and the literal "ERROR" all map to "".
			if (!StringUtils.hasText(Value))
				return "";
			else if (Value.equals("ERROR"))
				return "";

		} catch (Exception e) {
			Log.d(TAG, "~~~~~~~~~~~~~~~~~~~SystemProperties Can not find class~~~~~~~~~~~~~~~~~~~~");
			return "";
		}
		return Value;
	}

	/**
	 * Get current MAC
	 */
	public static String getMacAddress() {
		String result = "";
		String Mac = "";
		// A null result from callCmd means no line contained "HWaddr". An exception returns ""
		// instead, which skips the parsing below.
		result = callCmd("busybox ifconfig", "HWaddr");
		if (result == null) {
			return "网络出错，请检查网络";
		}
		if (result.length() > 0 && result.contains("HWaddr")) {
			// Skips the 6 characters of "HWaddr" and drops the last character of the line. Spaces
			// and colons are then removed, so "00:11:22:33:44:55" becomes "001122334455".
			Mac = result.substring(result.indexOf("HWaddr") + 6, result.length() - 1);
			if (Mac.length() > 1) {
				Mac = Mac.replaceAll(" ", "");
				result = "";
				String[] tmp = Mac.split(":");
				for (int i = 0; i < tmp.length; ++i) {
					result += tmp[i];
				}
			}
			ILog.i("test", " result: " + result);
		}
		return result;
	}

	/**
	 * Runs the command and returns the first output line containing the filter, or null if none does.
	 */
	public static String callCmd(String cmd, String filter) {
		String result = "";
		String line = "";
		try {
			Process proc = Runtime.getRuntime().exec(cmd);
			InputStreamReader is = new InputStreamReader(proc.getInputStream());
			BufferedReader br = new BufferedReader(is);

			// Consumes lines until a match. If stdout ends first, line is null and that null is
			// returned.
			while ((line = br.readLine()) != null && !line.contains(filter)) {
			}
			result = line;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
