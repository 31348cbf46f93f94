/*
 * Static entry point that keeps one shared DBus and routes each query to it. While no DBus exists,
 * calls start BackService and return a default of false, an empty list or 0, so callers must ask
 * again later.
 */
package com.lorretec.appstore.localinstall;

import android.content.Context;
import android.content.Intent;

import com.lorretec.appstore.localinstall.constant.DataErrInfoIDConst;
import com.lorretec.appstore.localinstall.data.MultimediaFile;
import com.lorretec.appstore.service.BackService;
import com.lorretec.appstore.utils.ILog;

import java.util.ArrayList;

public class MultiMedia implements DataErrInfoIDConst{
	private static final String TAG = "MultiMedia";
	public static DBus mDBus = null;
	/**
	 * The application context is used so the shared DBus does not keep an Activity alive.
	 */
	public static void init(Context context){
		if(mDBus == null){
			mDBus = new DBus(context.getApplicationContext());
		}
	}
	
	/**
	 * mDBus is cleared after this call, so a later init rebuilds it.
	 */
	public static void Destroy (){
		if(mDBus != null){
			mDBus.Destroy();
			mDBus = null;
		}
	}
	
	public static boolean isDeviceExist(Context context, MultimediaFile device){
			boolean mIsDeviceExist = false;
		if(mDBus == null){
			startService(context);
		}else{
			mIsDeviceExist = mDBus.isDeviceExist(device);
		}
		return mIsDeviceExist;
	}
	
	public static ArrayList<MultimediaFile> getClassificationlist(Context context,MultimediaFile device, int ShowType){
		ArrayList<MultimediaFile> files = new ArrayList<MultimediaFile>();
		if(mDBus == null){
			startService(context);
		}else{
			files = mDBus.getClassificationlist(device,ShowType);
			
		}
		return files;
	}
	public static ArrayList<MultimediaFile> getDeivcelist(Context context){
		ArrayList<MultimediaFile> files = new ArrayList<MultimediaFile>();
		if(mDBus == null){
			startService(context);
		}else{
			files = mDBus.getDeivcelist();
		}
		return files;
	}
	
	/**
	 * Here a missing DBus is created directly instead of through the service, and no broadcast is
	 * sent on that call.
	 */
	public static void FirstSendBroadcast(Context context){
		if(mDBus == null){
			ILog.e(TAG, "FirstSendBroadcast mDBus == null");
			init(context);
		}else{
			ILog.e(TAG, "FirstSendBroadcast mDBus.FirstSendBroadcas");
			mDBus.FirstSendBroadcast();
		}
	}
	
	public static long getDeivceFreeSpace(Context context, MultimediaFile device){
		long space = 0;
		if(mDBus == null){
			startService(context);
		}else{
			space = mDBus.getDeivceFreeSpace(device);
		}
		return space;
	}
	
	public static long getDeivceTotalSpace(Context context, MultimediaFile device){
		long space = 0;
		if(mDBus == null){
			startService(context);
		}else{
			space = mDBus.getDeivceTotalSpace(device);
		}
		return space;
	}
	
	/**
	 * With no DBus the install request is dropped after the service is started.
	 */
	public static void installAPK(Context context , MultimediaFile file){
		if(mDBus == null){
			startService(context);
		}else{
			mDBus.installApk(context,file);
		}
	}
	
	private static void startService(Context context){
		Intent serviceIntent = new Intent(context, BackService.class);
		context.startService(serviceIntent);
	}
}
