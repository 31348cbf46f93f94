/*
 * Owns the SQLite file download_info.db for download records at schema version 2 and hands out one
 * shared helper, so callers work with the same database. A fresh install runs onCreate, whose
 * CREATE TABLE already includes the md5apk column; a database still at version 1 gets that column
 * from onUpgrade instead.
 */
package com.lorretec.appstore.download.aidl.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorretec.appstore.utils.ILog;

/**
 * 下载信息
 * table downinfos
 * 1,packagename
 * 2,APPID
 * 3,URL 用下载
 * 4,VERSION
 * 5,TYPENAME
 * 6,PRICE
 * 7,LANGUAGE
 * 8,MINSYSTEM
 * 9,DEVELOPER
 * 10,PUBLISHTIME
 * 11,COMMENTSIZE
 * 12,DOWNLOADTIMES
 * 13,AVERAGESCORE
 * 14,DESCRIPTION
 */
public class DownloadDBHelper extends SQLiteOpenHelper {

 private final static String TAG = "DownloadDBHelper";

 private static DownloadDBHelper instance = null;

 private static final String DATABASE_NAME = "download_info.db";
 private static final int DATABASE_VERSION = 2;

 /**
  * The unsynchronized null test skips the lock once the helper exists, and the second test inside
  * the lock keeps two first callers from each building one. Only the first caller's Context is
  * kept; later arguments are ignored.
  */
 public static DownloadDBHelper getInstance(Context mContext) {
  if (null == instance) {
   synchronized (DownloadDBHelper.class) {
    if (null == instance) {
     instance = new DownloadDBHelper(mContext);
    }
   }
  }
  return instance;
 }

 /**
  * Constructor
  *
  * @param context To open database
  */
 private DownloadDBHelper(Context context) {
  super(context, DATABASE_NAME, null, DATABASE_VERSION);
 }

 @Override
 public void onCreate(SQLiteDatabase db) {
  // LONG and DOUBLE are not SQLite storage classes; SQLite gives DOUBLE REAL affinity and LONG
  // NUMERIC affinity, so these columns still hold numbers.
  db.execSQL("CREATE TABLE " + Provider.DownloadInfoColumns.TABLE_NAME + " ("
    + Provider.DownloadInfoColumns._ID + " INTEGER PRIMARY KEY,"
    + Provider.DownloadInfoColumns.APPID + " TEXT,"
    + Provider.DownloadInfoColumns.PCKNAME + " TEXT,"
    + Provider.DownloadInfoColumns.APPNAME + " TEXT,"
    + Provider.DownloadInfoColumns.URL + " TEXT,"
    + Provider.DownloadInfoColumns.MD5APK + " TEXT,"
    + Provider.DownloadInfoColumns.VERSIONCODE + " TEXT,"
    + Provider.DownloadInfoColumns.APKPATH + " TEXT,"
    + Provider.DownloadInfoColumns.STATUS + " INTEGER,"
    + Provider.DownloadInfoColumns.TOTALSIZE + " LONG,"
    + Provider.DownloadInfoColumns.PERCENTAGE + " TEXT,"
    + Provider.DownloadInfoColumns.CURPROGRESS + " LONG,"
    + Provider.DownloadInfoColumns.PROGRESSCOUNT + " LONG,"
    + Provider.DownloadInfoColumns.VERSION + " TEXT,"
    + Provider.DownloadInfoColumns.TYPENAME + " TEXT,"
    + Provider.DownloadInfoColumns.PRICE + " DOUBLE,"
    + Provider.DownloadInfoColumns.LANGUAGE + " TEXT,"
    + Provider.DownloadInfoColumns.MINSYSTEM + " TEXT,"
    + Provider.DownloadInfoColumns.DEVELOPER + " TEXT,"
    + Provider.DownloadInfoColumns.COMMENTSIZE + " LONG,"
    + Provider.DownloadInfoColumns.DOWNLOADTIMES + " LONG,"
    + Provider.DownloadInfoColumns.AVERAGESCORE + " DOUBLE,"
    + Provider.DownloadInfoColumns.DESCRIPTION + " TEXT,"
    + Provider.DownloadInfoColumns.PUBLISHTIME + " TEXT,"
    + Provider.DownloadInfoColumns.DOWNLOADORDER + " LONG,"
    + Provider.DownloadInfoColumns.SIGNCERTID + " TEXT,"
    + Provider.DownloadInfoColumns.PTYPENAME + " TEXT,"
    + Provider.DownloadInfoColumns.OPMODE + " INTEGER,"
    + Provider.DownloadInfoColumns.LOGO + " TEXT,"
    + Provider.DownloadInfoColumns.IMAGES + " TEXT"
    + ");");
 }

 @Override
 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  // Only the target version is checked, so md5apk is added whenever an older database is opened at
  // version 2; fresh databases never reach here because onCreate already writes the column.
  if (newVersion == 2) {//版本升级到2是添加列
   String addOptSql = "ALTER TABLE " + Provider.DownloadInfoColumns.TABLE_NAME +
           " ADD COLUMN " + Provider.DownloadInfoColumns.MD5APK + " TEXT";
   ILog.d(TAG, "addOptSql:" + addOptSql);
   db.execSQL(addOptSql);
  }
 }
}
