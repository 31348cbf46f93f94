package com.lorretec.appstore.download.aidl.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Shared contract between the provider and its clients: authority, URIs, MIME types and column
 * names.
 */
public class Provider {

	/**
	 * The authority for the download provider
	 */
	public static final String AUTHORITY = "com.lorretec.appstore.provider.download";

	/**
	 * The content:// style URL for this table
	 */
	private static final String DOWNLOADINFO_CONTENT_URI_STRING = "content://"
			+ AUTHORITY + "/downinfos";

	/**
	 * The MIME type of {@link DownloadInfoColumns#CONTENT_URI} providing a directory of downinfo.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.galtedex.download";

	/**
	 * The MIME type of a {@link DownloadInfoColumns#CONTENT_URI} sub-directory of a single
	 * download.
	 */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.galtedex.download";

	/**
	 * Download info table
	 */
	public static final class DownloadInfoColumns implements BaseColumns {
		/**
		 * The table name offered by this provider
		 */
		public static final String TABLE_NAME = "downinfos";

		/**
		 * The DOWNINFO_CONTENT_URI
		 */
		public static final Uri CONTENT_URI = Uri
				.parse(DOWNLOADINFO_CONTENT_URI_STRING);
		public static final String PCKNAME = "pckName";
		public static final String APPNAME = "appName";
		public static final String APKPATH = "apkPath";
		public static final String STATUS = "status";
		/**
		 * The stored column name is spelled "totoalSize"; renaming it would detach existing
		 * databases from this constant.
		 */
		public static final String TOTALSIZE = "totoalSize";
		public static final String VERSIONCODE = "versionCode";

		public static final String APPID = "appid";
		public static final String URL = "url";
		public static final String PERCENTAGE = "percentage";
		public static final String CURPROGRESS = "curProgress";
		public static final String PROGRESSCOUNT = "progressCount";
		public static final String VERSION = "version";
		public static final String TYPENAME = "typeName";
		public static final String PRICE = "price";
		public static final String LANGUAGE = "language";
		public static final String MINSYSTEM = "minSystem";
		public static final String DEVELOPER = "developer";
		public static final String COMMENTSIZE = "commentSize";
		public static final String DOWNLOADTIMES = "downloadTimes";
		public static final String AVERAGESCORE = "averageScore";
		public static final String DESCRIPTION = "description";
		public static final String PUBLISHTIME = "publishTime";
		//下载顺序
		public static final String DOWNLOADORDER = "downloadOrder";
		public static final String SIGNCERTID = "signcertId";
		public static final String PTYPENAME = "ptypeName";
		public static final String OPMODE = "opMode";
		public static final String LOGO = "logo";
		public static final String IMAGES = "images";
		public static final String MD5APK = "md5apk";

		/**
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = "pckName desc";

	}

}
