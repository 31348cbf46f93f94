package com.lorretec.webapp.utils;

import com.lorretec.appstore.localinstall.FileUtil;

import java.io.Closeable;

/**
 * Closes streams quietly; each one goes through FileUtil.closeIO, which skips null and swallows
 * close failures.
 */
public class CloseUtils {

	private CloseUtils() {
	}

	public static void closeIO(Closeable... closeables) {
		for (Closeable closeable : closeables) {
			FileUtil.closeIO(closeable);
		}
	}
}
