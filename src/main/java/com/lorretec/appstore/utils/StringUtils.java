/*
 * Null-tolerant string checks: hasText treats whitespace-only text as empty and isEmpty does not,
 * so "  " fails hasText but is not isEmpty.
 */
package com.lorretec.appstore.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 字符串不为null且含有非空白字符时返回true
	 */
	public static boolean hasText(String str) {
		if (str == null) {
			return false;
		}
		return str.trim().length() > 0;
	}

	/**
	 * 字符串为null或长度为0时返回true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
