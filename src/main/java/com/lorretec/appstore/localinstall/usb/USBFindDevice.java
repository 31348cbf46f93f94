/*
 * Watches removable storage for local installs and reports each volume root to the
 * DeviceChangeInterface given at construction. Each report wraps the root in a FileMultimediaFile
 * of device type 1, with an add or remove status. The constructor registers a receiver for media
 * mount and eject broadcasts, init reports the volumes already present, and Destroy unregisters
 * the receiver. init skips the primary external storage and keeps only existing paths that pass
 * isUsbDevice, while the receiver reports every path it is sent.
 */
package com.lorretec.appstore.localinstall.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.lorretec.appstore.localinstall.DeviceChangeInterface;
import com.lorretec.appstore.localinstall.constant.DeviceTypeConst;
import com.lorretec.appstore.localinstall.constant.StatusAndOperConst;
import com.lorretec.appstore.localinstall.data.FileMultimediaFile;
import com.lorretec.appstore.utils.ILog;

import java.io.File;

public class USBFindDevice implements StatusAndOperConst, DeviceTypeConst {
	private final static String TAG = "USBFindDevice";
	
	private ContentReceiver mUpdateReceiver;// 接收外部设备相关的信息
	private Context mContext;
	private final static String MINOR_STORAGE_PATH = "/mnt/sda/";	// 次存储器
	private final static String MINOR_STORAGE_PATH_USB = "/mnt/usb/";	// 次存储器
	private static final String MTK_USB_STOTAGE = "/mnt/vold";
	private static final String AMLOGIC_SUB_STOTAGE = "/storage/external_storage";
	private static final String ALLWINNER_SUB_STOTAGE = "/mnt/usbhost0";
	
	private static final String[] ALL_USB_PATH = { MINOR_STORAGE_PATH_USB,
			MINOR_STORAGE_PATH, MTK_USB_STOTAGE, AMLOGIC_SUB_STOTAGE,
			ALLWINNER_SUB_STOTAGE };
	
	private DeviceChangeInterface mfindNewFileinterface = null;
	
	private StorageList mStorageList;

	/**
	 * USB设备文件查找
	 * 
	 * @param mContext 上下文
	 * @param inter 设备变化回调接口
	 */
	public USBFindDevice(Context mContext, DeviceChangeInterface inter
			) {
		this.mContext = mContext;
		this.mfindNewFileinterface = inter;
		mUpdateReceiver = new ContentReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media broadcasts carry a file: URI for the volume, and a filter without a data scheme
		// matches only intents that have no data, so without this line the receiver would get
		// nothing.
		intentFilter.addDataScheme("file");
		mStorageList = new StorageList(mContext);
		
		// When the context is null, registration is skipped with an error log, so no mount or
		// eject broadcast reaches this object.
		if(this.mContext!=null&&this.mUpdateReceiver!=null){
			this.mContext.registerReceiver(mUpdateReceiver, intentFilter);
		}else{
			ILog.e(TAG, "context is null ,mUpdateReceiver is null");
		}
		
	}

	/**
	 * Matches by substring, so "/mnt/usb/sdb1" and "/mnt/sda/" both pass because they contain
	 * "usb" or "sd".
	 */
	private boolean isUsbDevice(String path){
		if(path.contains("usb")||path.contains("sd")||path.contains(MINOR_STORAGE_PATH_USB)){
			return true;
		}else{
			return false;
		}
	}
	
	public void init() {
		String[] volumeList = mStorageList.getVolumePaths();
		// getSDPath gives null when external storage is not mounted; the null becomes an empty
		// string so the equals test below needs no null check.
		String sdPath = (getSDPath()!=null)?getSDPath():"";
		ILog.e(TAG,"find sdcard path = "+sdPath);
		if (volumeList != null) {
			for (int i = 0; i < volumeList.length; i++) {
				String path = volumeList[i];
				ILog.e(TAG,"find device path = "+path);
				// The primary card is dropped before isUsbDevice runs because a path such as
				// "/storage/sdcard0" contains "sd" and would otherwise be reported as a USB
				// device.
				if( sdPath.equals(path) ){	//不对sdcard进行处理
					continue;
				}
				if( isUsbDevice(path) ){
					ILog.e(TAG,"find device is usb; path = "+path);
					
					File file = new File(volumeList[i]);
					if (file != null && file.exists()) {
						// 1: USB设备类型
						FileMultimediaFile mFileMultimediaFile = new FileMultimediaFile(
								file, 1);
						if (mfindNewFileinterface != null) {
							// 3: 新增设备
							mfindNewFileinterface.deviceChange(
									mFileMultimediaFile, MULTIMEDIA_DEVICE_STATUS_ADD);
						}
					}
				}
			}
		}
	}

	/**
	 * Undoes the constructor's registration, so the owner should call it when it is torn down to
	 * stop broadcasts arriving.
	 */
	public void Destroy() {
		if(mUpdateReceiver!=null){
			mContext.unregisterReceiver(mUpdateReceiver);
		}else{
			ILog.e(TAG, "mUpdateReceiver is null");
		}
	}

	private class ContentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			String url = intent.getData().getPath();
			ILog.v(TAG, "[onReceive] Action" + intent.getAction()
					+ "++++url+++" + url);

			// 255: 未知操作, 3: 新增设备, 4: 移除设备
			int operation_type = 255;
			// Unlike init, no sdcard or isUsbDevice filtering happens here, so every mounted or
			// ejected file volume is reported.
			if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
				operation_type = MULTIMEDIA_DEVICE_STATUS_ADD;
			} else if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
				operation_type = MULTIMEDIA_DEVICE_STATUS_REMOVE;
			}
			if (mfindNewFileinterface != null) {
				FileMultimediaFile mFileMultimediaFile = new FileMultimediaFile(
						new File(url), 1);
				mfindNewFileinterface.deviceChange(mFileMultimediaFile,
						operation_type);
			}
		}

	}

	
	public String getSDPath()
	{
		// Returns a path only while the state is MEDIA_MOUNTED; any other state, such as removed
		// or shared, gives null.
		if(Environment.getExternalStorageDirectory()!=null&&Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		return Environment.getExternalStorageDirectory().getPath();
		else return null;
	}
	
	/**
	 * get SDcardDirectory
	 * @return
	 */
	public File getSDDirectory()
	{
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}
		return sdDir;
	}

}
