/*
 * Static file helpers for the store's caches and downloads: recursive delete and size, lookup of a
 * package's files, whole-file text read and write, assets read and an MD5 checksum. deleteAllFile
 * and getFileSize recurse into children before handling the parent, and clearFile builds on
 * deleteAllFile. Readers return null on any failure and writers only log, so callers must check
 * results rather than catch exceptions.
 */
package com.lorretec.appstore.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件工具：目录清理、大小统计、json文件读写、md5校验
 */
public class FileUtil {
	private static final String TAG = "FileUtil";

	/**
	 * 清空目录下的所有文件和子目录，目录本身保留
	 */
	public static void clearFile(String dirPath) {
		File dir = new File(dirPath);
		// listFiles gives null when the path does not exist or is not a directory, so both cases
		// do nothing.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			deleteAllFile(file);
		}
	}

	/**
	 * 删除文件；是目录时连同其下所有内容一起删除
	 */
	public static void deleteAllFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children go first because File.delete cannot remove a non-empty directory; for a plain
		// file listFiles is null and only the file itself is deleted.
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				deleteAllFile(child);
			}
		}
		// The boolean result is ignored, so a file that cannot be deleted is left in place without
		// any log.
		file.delete();
	}

	/**
	 * 目录下属于某个包的文件（文件名为包名加版本号，如 com.a.b12.apk）
	 */
	public static List<File> getDirFiles(File dir, String packageName) {
		List<File> result = new ArrayList<File>();
		File[] files = dir.listFiles();
		if (files == null || packageName == null) {
			return result;
		}
		for (File file : files) {
			String name = file.getName();
			// The character right after the prefix must be a digit: for package com.a.b,
			// com.a.b12.apk matches, while com.a.bc12.apk, com.a.b.apk and a file named exactly
			// com.a.b do not.
			if (file.isFile() && name.startsWith(packageName)
					&& name.length() > packageName.length()
					&& Character.isDigit(name.charAt(packageName.length()))) {
				result.add(file);
			}
		}
		return result;
	}

	/**
	 * 文件大小；是目录时为其下所有文件大小之和
	 */
	public static long getFileSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		// Only regular files add bytes; an empty or unreadable directory counts as 0.
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	/**
	 * 文件是否存在
	 */
	public static boolean isExit(String path) {
		return com.lorretec.appstore.localinstall.FileUtil.isFileExist(path);
	}

	/**
	 * 读取json文件内容，读取失败时返回null
	 */
	public static String readJsonData(String path) {
		InputStream is = null;
		try {
			is = new FileInputStream(path);
			return StreamTools.convertStreamToString(is);
		} catch (Exception e) {
			ILog.e(TAG, "readJsonData " + path + " error:" + e);
			return null;
		} finally {
			StreamTools.closeInputStream(is);
		}
	}

	/**
	 * 把json文本写入文件（UTF-8），不存在的上级目录会被创建
	 */
	public static void writeJsonData(String path, String data) {
		OutputStream os = null;
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			os = new FileOutputStream(file);
			// FileOutputStream truncates an existing file, so afterwards it holds only data; a
			// null data throws and is logged like any other error.
			os.write(data.getBytes("UTF-8"));
			os.flush();
		} catch (Exception e) {
			ILog.e(TAG, "writeJsonData " + path + " error:" + e);
		} finally {
			com.lorretec.appstore.localinstall.FileUtil.closeIO(os);
		}
	}

	/**
	 * 读取assets下的文本文件，不存在或读取失败时返回null
	 */
	public static String getFromAssets(String fileName, Context context) {
		InputStream is = null;
		try {
			is = context.getAssets().open(fileName);
			return StreamTools.convertStreamToString(is);
		} catch (Exception e) {
			ILog.d(TAG, "getFromAssets " + fileName + " error:" + e);
			return null;
		} finally {
			StreamTools.closeInputStream(is);
		}
	}

	/**
	 * 文件的md5，小写十六进制（每字节两位）；读取失败时返回null
	 */
	public static String getFileMD5(File file) {
		InputStream is = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			is = new FileInputStream(file);
			// Reads in 8 KB chunks so large files are hashed without being loaded whole.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				md5.update(buffer, 0, len);
			}
			byte[] b = md5.digest();
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < b.length; i++) {
				int v = b[i] & 0xFF;
				// toHexString drops leading zeros, so one is padded in: byte 0x0A becomes "0a",
				// and the result is always 32 characters.
				if (v < 16) {
					buf.append(0);
				}
				buf.append(Integer.toHexString(v));
			}
			return buf.toString();
		} catch (Exception e) {
			ILog.e(TAG, "getFileMD5 " + file + " error:" + e);
			return null;
		} finally {
			StreamTools.closeInputStream(is);
		}
	}
}
