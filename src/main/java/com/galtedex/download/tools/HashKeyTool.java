/*
 * Thin delegate to the app store's Constant.hashKeyForDisk for naming image files on disk.
 */
package com.galtedex.download.tools;

import com.lorretec.appstore.constants.Constant;

/**
 * Disk file name of a portal image: the MD5 hex of its URL, as the app store's Constant makes it.
 */
public class HashKeyTool {

	public static String hashKeyForDisk(String key) {
		return Constant.hashKeyForDisk(key);
	}
}
