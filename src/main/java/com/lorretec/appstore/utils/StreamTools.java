/*
 * Stream helpers shared by the file and config readers: reading a whole stream into a string and
 * closing a stream quietly.
 */
package com.lorretec.appstore.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流工具
 */
public class StreamTools {

	/**
	 * 把输入流读成UTF-8字符串；流为null时返回null
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		if (is == null) {
			return null;
		}
		// Collects the raw bytes and decodes once at the end, so a multi-byte UTF-8 character
		// split across two 4096-byte reads still decodes correctly; the stream is left open for
		// the caller to close.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		return baos.toString("UTF-8");
	}

	/**
	 * 关闭输入流，忽略null和关闭时的异常
	 */
	public static void closeInputStream(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
