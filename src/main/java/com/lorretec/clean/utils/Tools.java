/*
 * Static string helpers that share only a log tag: full-string regex matching with a null guard,
 * reading an Android system property through reflection, and joining two optional strings with an
 * underscore.
 */
package com.lorretec.clean.utils;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools {
	private static final String TAG = "Tools";

	/**
	 * 正则表达式匹配
	 * 
	 * @param regex
	 *            正则表达式
	 * @param value
	 *            待匹配的字符串
	 * @return true 匹配成功， false 匹配失败
	 */
	public static boolean regexMatcher(String regex, String value) {
		boolean match = false;
		if (regex != null && value != null) {
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(value);
			// matches() must cover the whole value, not a substring: regex "a+" against "baa"
			// gives false; either argument null also gives false.
			match = matcher.matches();
		} else {
			ILog.d(TAG, "regexMatcher regex or value is null");
		}
		return match;
	}

	public static String getProperties(String key, String defaultvalue)
	{
		String value = "";
		Class<?> c = null;
		try {
			// Looked up by name because SystemProperties is hidden from the public SDK; any lookup
			// or invoke failure is caught below and yields an empty string, not defaultvalue.
			c = Class.forName("android.os.SystemProperties");
			Class<?>[] paramTypes= new Class[2];
			paramTypes[0] = String.class;
			paramTypes[1] = String.class;
			Method get = c.getMethod("get", paramTypes);
			Object[] params = new Object[2];
			params[0] = key;
			params[1] = defaultvalue;
			Object v = new Object();
			// static method: the receiver is ignored
			v= get.invoke(v,params);
			if (v != null) {
				value = (String) v;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value.trim();
	}
	
	/**
	 * Null parts are dropped and the underscore appears only between two present parts: ("a","b")
	 * gives "a_b", (null,"b") gives "b", ("a",null) gives "a", both null give "".
	 */
	public static String getAssembleString(String value, String assembleValue) {
		StringBuffer sb = new StringBuffer();
		boolean flag = false;
		if (value != null) {
			flag = true;
			sb.append(value);
		}
		if (assembleValue != null) {
			if (flag) {
				sb.append("_");
			}
			sb.append(assembleValue);
		}
		return sb.toString();
	}
}
