/*
 * Static file helpers that read json through the app store's FileUtil, check that a logo folder is
 * complete, and write a byte array to a file.
 */
package com.galtedex.download.tools;

import com.lorretec.appstore.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers of the portal download.
 */
public class FileManager {
	private static final String TAG = "FileManager";

	public static String readJsonData(String path) {
		return FileUtil.readJsonData(path);
	}

	/**
	 * True when the logo folder holds at least one logo file and none of them is empty.
	 */
	public static boolean checkFileIsOk(String dir) {
		if (dir == null) {
			return false;
		}
		// listFiles is null when dir does not exist or is not a folder, which counts as not ready.
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return false;
		}
		int logoCount = 0;
		for (File file : files) {
			// Only files whose names start with the logo prefix count, and others are ignored;
			// e.g. two logo files of 1200 and 0 bytes give false, while one of 1200 bytes gives
			// true.
			if (file.getName().startsWith(PathNavigator.mImageName)) {
				if (file.length() == 0) {
					return false;
				}
				logoCount++;
			}
		}
		return logoCount > 0;
	}

	/**
	 * Writes data to dir/name, making dir when it is missing; false when the write fails.
	 */
	public static boolean toFile(byte[] data, String dir, String name) {
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			// The result of mkdirs is not checked; if the folder still does not exist, the
			// FileOutputStream below throws and the method returns false.
			dirFile.mkdirs();
		}
		FileOutputStream out = null;
		try {
			// An existing file of that name is overwritten.
			out = new FileOutputStream(new File(dirFile, name));
			out.write(data);
			return true;
		} catch (IOException e) {
			ILog.e(TAG, "write " + dir + File.separator + name + " failed : " + e.getMessage());
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					ILog.e(TAG, e.getMessage());
				}
			}
		}
	}
}
