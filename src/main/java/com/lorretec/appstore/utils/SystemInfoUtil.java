/*
 * Storage-space helpers that read free and total bytes with StatFs, for external storage and for
 * the /data partition, and decide whether a package of a given size fits. External checks keep a 5
 * MiB (5,242,880 byte) margin, while /data checks keep back 10% of the partition's total size.
 */
package com.lorretec.appstore.utils;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.lorretec.appstore.bean.AppInfo;

import java.io.File;

public class SystemInfoUtil {

	private static final String DEFAULT_SYSTEM_DATA_DIR = "/data";
	public static final String TAG = "SystemInfoUtil";

	public static String getSdcardDir() {
		String sdcardDir;
		File sdcardFile = Environment.getExternalStorageDirectory();
		sdcardDir = sdcardFile.getPath();
		return sdcardDir;
	}

	/**
	 * Returns 0 when external storage isn't mounted, so every size check against it then fails for
	 * a non-negative size.
	 */
	public static long getSdcardPartitionSurplusSpace() {
		long SDCardSurplusSpace = 0;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long valicBlockCount = sf.getAvailableBlocks();
			// Free bytes are available blocks times block size, both held as long so the product
			// does not overflow an int.
			SDCardSurplusSpace = valicBlockCount * blockSize;
		}
		ILog.d(TAG, "The surplus space in SD card is "
				+ String.valueOf(SDCardSurplusSpace));
		return SDCardSurplusSpace;
	}

	public static long getSystemAvaliabelSpace() {
		StatFs sf = new StatFs("/data");
		long blockSize = sf.getBlockSize();

		long totalBlockCount = sf.getBlockCount();
		long totalCount = totalBlockCount * blockSize;

		long remaidBlocCount = sf.getAvailableBlocks();
		long remaidCount = remaidBlocCount * blockSize;

		Log.i(TAG, "totalCount===" + totalCount + "++++++remaidCount==="
				+ remaidCount);
		//保证系统剩余容量>=系统容量的10%
		long avilableCount = remaidCount - (Math.round(totalCount * 0.1));
		return avilableCount;

	}

	/**
	 * Unlike getSystemAvaliabelSpace, returns the raw free bytes with no reserve.
	 */
	public static long getDataAvaliabelSpace() {
		StatFs sf = new StatFs("/data");
		long blockSize = sf.getBlockSize();
		long remaidBlocCount = sf.getAvailableBlocks();
		long remaidCount = remaidBlocCount * blockSize;
		return remaidCount;

	}

	public static boolean isSdcardStorageEnough(long apkSize) {
		boolean isEnough = true;
		// E.g. 100 MiB free and a 20 MiB package leave 75 MiB, so true; exactly zero left still
		// counts as enough.
		long temp = (getSdcardPartitionSurplusSpace() - 5 * 1024 * 1024
				- apkSize);
		if (temp < 0)
			isEnough = false;
		return isEnough;
	}

	public static boolean isSdcardStorageEnough(AppInfo appInfo) {
		boolean isEnough = true;
		long sdCardSurplusSpace = getSdcardPartitionSurplusSpace();
		long appLeftStorage = sdCardSurplusSpace - 5 * 1024 * 1024
				- appInfo.getSize();
		if (appLeftStorage < 0) {
			isEnough = false;
		}
		return isEnough;
	}

	/**
	 * Only the 10% reserve applies here, not the 5 MiB margin.
	 */
	public static boolean isSystemStorageEnough(long apkSize) {
		boolean isEnough = true;
		long avaliab = getSystemAvaliabelSpace() - apkSize;
		if (avaliab < 0)
			isEnough = false;
		return isEnough;
	}

	public static boolean isSystemStorageEnough(AppInfo appInfo) {
		boolean isEnough = true;
		long avaliab = SystemInfoUtil.getSystemAvaliabelSpace() - appInfo.getSize();
		if (avaliab < 0) {
			isEnough = false;
		}
		return isEnough;
	}
}
