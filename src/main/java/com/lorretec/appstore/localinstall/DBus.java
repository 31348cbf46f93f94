/*
 * Entry object for local installs that builds the broadcast sender, a shared DataStruct and a
 * MultimediaData, then forwards calls to them. Device and space queries go to MultimediaData. File
 * listings come from DataStruct after a scan of the requested device has been started. APK
 * installs go either to a system view intent or to AppManagerService with an InstallDialog.
 */
package com.lorretec.appstore.localinstall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;

import com.lorretec.appstore.localinstall.constant.DataStruct;
import com.lorretec.appstore.localinstall.constant.DeviceTypeConst;
import com.lorretec.appstore.localinstall.constant.StatusAndOperConst;
import com.lorretec.appstore.localinstall.data.MultimediaFile;
import com.lorretec.appstore.service.AppManagerService;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.view.InstallDialog;

import java.util.ArrayList;

public class DBus implements DeviceTypeConst, StatusAndOperConst{
	private static final String TAG = "DBus";
	private Tactics mtactics = new Tactics();
	private SendUpdateActivityReceiver msendUpdateActivityReceiver = null;
	private DataStruct mDataStruct =  new DataStruct();
	private MultimediaData mMultimediaData;
	private Context mContext;
	/**
	 * The sender is built first because MultimediaData keeps it for all its broadcasts. init runs
	 * last, so USBFindDevice starts only after the listeners and data are in place.
	 */
	public DBus(Context context){
		mContext = context;
		msendUpdateActivityReceiver = new SendUpdateActivityReceiver(mContext);
		mMultimediaData = new MultimediaData(mContext,msendUpdateActivityReceiver,mDataStruct);
		mMultimediaData.init();
	}
	public void Destroy(){
		mMultimediaData.Destroy();
	}
	public boolean isDeviceExist(MultimediaFile device){
		if(device == null || device.getPath() == null)
			return false;
		return mMultimediaData.isDeviceExist(device);
	}
	
	public boolean isDelFile(String Srcdevice, String Destdevice){
		return mtactics.isDelFile(Srcdevice,Destdevice);
	}
	public ArrayList<String> getsuffix(int classification){
		return mtactics.getsuffix(classification);
	}
	/**
	 * A scan restarts only when the device path differs from DataStruct's current path. In that
	 * case the old scan is cancelled, the data cleared and a background scan started, so the list
	 * returned right after a switch holds only what was found so far, possibly nothing. device
	 * must not be null.
	 */
	public ArrayList<MultimediaFile> getClassificationlist(MultimediaFile device, int ShowType){
		String devicePath = device.getDievcePath();
		if(devicePath != null && !mDataStruct.isCurrPath(devicePath)){
			mMultimediaData.CancelSelectFile();
			mDataStruct.clear();
			mDataStruct.setCurrPath(devicePath);
			mMultimediaData.selectFile(device);
		}
		return mDataStruct.getlist(device,ShowType);
	}
	public ArrayList<MultimediaFile> getDeivcelist(){
		return mMultimediaData.getDeivcelist();
	}
	/**
	 * A null device falls back to the local disk. With no local disk, or if StatFs throws, the
	 * result is 0.
	 */
	public long getDeivceFreeSpace(MultimediaFile device){
		long res = 0;
		try{
			if(device != null)
				res = mMultimediaData.getDeivceFreeSpace(device);
			else{
				device = mMultimediaData.getLocalDisk();
				if(device != null)
					res = mMultimediaData.getDeivceFreeSpace(device);
			}
		}catch (Exception e) {
			res = 0;
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Same fallback and zero-on-error rules as getDeivceFreeSpace, but for total size.
	 */
	public long getDeivceTotalSpace(MultimediaFile device){
		long res = 0;
		try{
			if(device != null)
				res = mMultimediaData.getDeivceTotalSpace(device);
			else{
				device = mMultimediaData.getLocalDisk();
				if(device != null)
					res = mMultimediaData.getDeivceTotalSpace(device);
			}
		}catch (Exception e) {
			res = 0;
			e.printStackTrace();
		}
		return res;
	}

	public void FirstSendBroadcast(){
		if(mMultimediaData != null){
			ILog.e(TAG, "FirstSendBroadcast mMultimediaData != null");
			mMultimediaData.sendnullBroadcast();
		}
	}
	
	public void installAPk(Context context, String filePath){
		Intent intent = new Intent(Intent.ACTION_VIEW);    
		StringBuffer path = new StringBuffer();
		path.append("file://");
		path.append(filePath);
		intent.setDataAndType(Uri.parse(path.toString()),"application/vnd.android.package-archive");    
		context.startActivity(intent);
	}
	
	/**
	 * Under the system UID the dialog gets its first message before AppManagerService takes over
	 * the install with that dialog.
	 */
	public void installApk(Context context, MultimediaFile filePath){
		InstallDialog mInstallDialog = new InstallDialog(context, filePath.getPath(), false);
		if(Process.myUid() == Process.SYSTEM_UID){
			mInstallDialog.sendFirstMsg();
		}
		AppManagerService.getInstance(context).
		installApplication(AppManagerService.ChooseType.ALL, filePath.getPath(), mInstallDialog);
	}
	
}
