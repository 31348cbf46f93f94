/*
 * Finds the external-storage directory for the downloaded APK, asks the system package installer
 * to open the file there, and starts GaltedexUpgradeService. Installing reads from the same
 * directory that getDownloadApkPath returns, so any download must be written there, named by
 * Constants.DOWNLOAD_APK_NAME.
 */
package com.galtedex.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.galtedex.GaltedexUpgradeService;

import java.io.File;

/**
 *
 *@description 一些工具的方法类
 */
public class Tools {
	private static final String TAG = "Tools";
	
	private static  final String subDirectory = "";//在存储卡中路径添加的子目录前缀
	//存储下载的apk文件的sdcard的绝对目录 
	public static String getDownloadApkPath(){
		String path = null;
		// The separator is added here so that subDirectory can be appended with no slash of its
		// own.
		String sdcarpath = Environment.getExternalStorageDirectory().getPath() + File.separator;
		Log.v(TAG,"-----------sdcarpath="+sdcarpath);
		Log.v(TAG,"-----------subDirectory="+subDirectory);
		path= sdcarpath+subDirectory;
		return path;
	}
	
	/*安装下载的apk程序
	 * */
	public static void InstallDownloadApk(Context mContext){
		Intent intent = new Intent(Intent.ACTION_VIEW);   
		// This flag is required because a Context that is not an Activity cannot start an activity
		// without it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		// The MIME type is what makes Android send this view intent to the package installer.
		intent.setDataAndType(Uri.fromFile(new File(getDownloadApkPath(),Constants.DOWNLOAD_APK_NAME)),"application/vnd.android.package-archive");   
		mContext.startActivity(intent);
	}
	
	/**
	 * 启动后台升级服务
	 * @param context
	 */
	public  static  void startUpgradeService(final Context context){
		Intent intent = new Intent(context, GaltedexUpgradeService.class);  
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		context.startService(intent);  
	} 
}
