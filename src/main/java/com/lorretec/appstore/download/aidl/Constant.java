/*
 * Shared constants for the download code: download and install status codes, message and failure
 * codes, storage and timeout limits, and keys for extras and preferences.
 */
package com.lorretec.appstore.download.aidl;

public class Constant {
	/**
	 * Unlike most entries, this one and KEY_URL are not final, so any code can reassign them.
	 */
	public static String SP_URL_FOR_ADDMYAPP = "spUrlForAddMyApp";// 添加到我的软件应用后缓存的url
	public static String KEY_URL="key_url";
	public static final int sSUCCEED = 0;
	public static final String APK = ".apk";
	public static final String APP_DIR_NAME = "files";
	/**
	 * Download states run from -1 to 3 and install states from 4 to 7. AppDownInfo and
	 * DownloadInfo start at -2, which has no constant here.
	 */
	public static final int STATUS_DOWN_NO = -1; // 未下载任务任务

	public static final int STATUS_DOWN_WAIT = 0; // 等待下载
	public static final int STATUS_DOWN_ING = 1; // 下载中
	public static final int STATUS_DOWN_DONE = 2; // 下载完成
	public static final int STATUS_DOWN_PAUSE = 3; // 暂停
	public static final int STATUS_INSTALL_NO = 4;
	public static final int STATUS_INSTALL_WAIT = 5;
	public static final int STATUS_INSTALL_ING = 6;
	public static final int STATUS_INSTALL_DONE = 7;

	public static final String APK_NAME = "apkname";
	public static final String APK_CACHE_SIZE = "apk_cache_size";

	public static final String SDCARD_APK_DIR = "/mnt/sdcard/appstore/apk";
	public static final String NETWORK_CUT_ACTION = "com.galtedex.appstore.network.cut.action";

	public static final String sRESULT_OBJECT = "resultObject";
	public static final int sMSG_INSTALL_FAIL = 24;
	public static final int sMSG_INSTALL_FILE_NOT_EXIST = 27;

	public static final String sRESPSE_STATUS = "respseStatus";

	/**
	 * Failure and stop codes share one integer space with sMSG_INSTALL_FAIL and
	 * sMSG_INSTALL_FILE_NOT_EXIST; the values 14, 17, 19, 24 and 27 do not collide.
	 */
	public final static int DOWN_FAIL_TYPE_COMMON = 14;
	public final static int DOWN_FAIL_TYPE_NOT_SPACE = 17;
	public final static int DOWNLOAD_STOP = 19;

	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes.
	 */
	public static final long REMIAND_SDCARD_SPACE = 5 * 1024 * 1024;

	/**
	 * In milliseconds: 10,000 to connect and, just below, 3,000 for each stream read.
	 */
	public static final int DOWNLOAD_CONNECTION_TIMEOUT = 10 * 1000;
	
	public static final int DOWNLOAD_STREAM_READ_TIMEOUT = 3 * 1000;

	// 实现广播
	public static final String ACTION_SUBMIT_DOWNLOADED_INFO = "com.galtedex.event.notify";
	public static final String NET_SPEED="netspeed";
	public static final String EVENT_CODE="eventcode";
	public static final String EVENT_NAME="eventname";
	public static final String EVENT_LAST="eventlast";
	public static final String EVENT_TIME="eventtime";



	public static final int ABLE_ACTIVE_DOWNTASK_NUM = 2;
	public static final int ABLE_ACTIVE_INSTALLTASK_NUM = 2;
}
