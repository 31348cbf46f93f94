/*
 * Runs a file operation on a background thread and reports it through SendUpdateActivityReceiver.
 * It also holds static helpers for closing streams, matching suffixes and checking existence. The
 * thread sends one finish broadcast at 100 percent for the device of the first listed file.
 */
package com.lorretec.appstore.localinstall;

import com.lorretec.appstore.localinstall.constant.DataErrInfoIDConst;
import com.lorretec.appstore.localinstall.constant.DataStruct;
import com.lorretec.appstore.localinstall.constant.DeviceTypeConst;
import com.lorretec.appstore.localinstall.constant.StatusAndOperConst;
import com.lorretec.appstore.localinstall.data.MultimediaFile;
import com.lorretec.appstore.utils.ILog;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;

public class FileUtil implements StatusAndOperConst, DeviceTypeConst, DataErrInfoIDConst{
	private static final String TAG = "Fileutil";
	private SendUpdateActivityReceiver msendUpdateActivityReceiver = null;
	private DataStruct mDataStruct;
	private ArrayList<MultimediaFile> CurrOperList = new ArrayList<MultimediaFile>();
	private MultimediaFile descFile;
	private FileutilThread mFileutilThread = null;
	private boolean isDelExistFile;
	public FileUtil(SendUpdateActivityReceiver sendUpdateActivityReceiver,DataStruct dataStruct){
		msendUpdateActivityReceiver = sendUpdateActivityReceiver;
		mDataStruct = dataStruct;
	}
	
	public void cancel(){
		if(mFileutilThread != null)
			mFileutilThread.Cancel();
	}
	/**
	 * The files are copied into CurrOperList, so later changes to the caller's list do not reach
	 * the operation. Any running thread is then replaced.
	 */
	public void Fileoper(ArrayList<MultimediaFile> file, MultimediaFile DescDir,int mOper,boolean isDelExistFile){
		ILog.e(TAG, "oper == "+mOper);
		CurrOperList.clear();
		CurrOperList.addAll(file);
		descFile = DescDir;
		this.isDelExistFile = isDelExistFile;
		runThread(mOper);
	}
	
	/**
	 * Returns the live internal list, which the next Fileoper clears and refills.
	 */
	public ArrayList<MultimediaFile> getCurrFileOperationErrFile(){
		return CurrOperList;
	}

	/**
	 * Progress counts down as count grows: with total 100, count 0 gives 100 and count 25 gives
	 * 75. A total of 0 makes the division throw.
	 */
	private void sendUpdateBroadcast(String devicepath, int status, int operType, int total, int count){
		if(msendUpdateActivityReceiver != null){
			int progress = (100 -(count)*100/total);
			msendUpdateActivityReceiver.sendBroadcastReceiver(devicepath, status, operType, progress);
		}
	}
	
	private void runThread(int mOper){
		if(mFileutilThread != null){
			mFileutilThread.Cancel();
		}
		mFileutilThread = new FileutilThread(mOper);
		mFileutilThread.start();	
	}
	private class FileutilThread extends Thread{
		private boolean isCancelOper = false;
		private int oper = MULTIMEDIA_OPER_UNKOWN;
		public FileutilThread(int oper){
			this.oper = oper;
			isCancelOper = false;
		}
		public void Cancel(){
			isCancelOper = true;
		}
		@Override
		public void run() {
			// CurrOperList must not be empty, or get(0) throws.
			String OperDevicePath = CurrOperList.get(0).getDievcePath();
			sendUpdateBroadcast(OperDevicePath,MULTIMEDIA_STATUS_FINISH,oper,100,0);
		}
	}
	
	
	
	/**
	 * Close failures are printed and swallowed, so cleanup code needs no try of its own.
	 */
	public static final void closeIO(Closeable closeable) {
		try {
		if (closeable != null) {
				closeable.close();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//judge the whether the  path of file is the the value of suffix
	public static boolean equalsSuffix(String path, String suffix){
		// The suffix must include the dot: "app.APK" matches ".apk". The last dot anywhere in the
		// path counts, so "dir.v1/file" compares ".v1/file".
		int dotIndex = path.lastIndexOf(".");
		if(dotIndex < 0)
			return false;
		return path.substring(dotIndex, path.length()).equalsIgnoreCase(suffix);
	}
	
	//judge the file exist or not
	public static boolean isFileExist(String filepath){
		File tmpFile = new File(filepath);
		return (tmpFile.exists());
	}
}
