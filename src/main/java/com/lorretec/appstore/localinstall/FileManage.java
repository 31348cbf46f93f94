/*
 * Walks a device's directory tree on a background thread and reports each non-hidden entry to a
 * FindNewFileListener, then reports finish or error for the root path. Starting a new walk cancels
 * the running one through a flag that the walk checks before each entry.
 */
package com.lorretec.appstore.localinstall;

import com.lorretec.appstore.localinstall.constant.DataErrInfoIDConst;
import com.lorretec.appstore.localinstall.constant.StatusAndOperConst;
import com.lorretec.appstore.localinstall.data.FileMultimediaFile;
import com.lorretec.appstore.utils.ILog;

import java.io.File;
import java.util.ArrayList;

public class FileManage implements StatusAndOperConst, DataErrInfoIDConst{
	private static final String TAG = "USBFileManage";
	private FindNewFileListener mfindNewFileinterface = null;
	private FileManageThread mFileManageThread = null;
	public FileManage(FindNewFileListener mfindNewFileinterface){
		this.mfindNewFileinterface = mfindNewFileinterface;
	}
	public void Cancel(){
		if(mFileManageThread != null)
			mFileManageThread.Cancel();
	}
	
	/**
	 * The previous walk stops at its next flag check, but it may still report finish for its own
	 * root.
	 */
	public void Fileselect(FileMultimediaFile mFileMultimediaFile){
		ILog.e(TAG, "USBselect,filename = "+mFileMultimediaFile.getPath());
		if(mFileManageThread != null)
			mFileManageThread.Cancel();
		mFileManageThread = new FileManageThread(mFileMultimediaFile);
		mFileManageThread.start();
	}
	
	private class FileManageThread extends Thread{
		boolean isCancel = false;
		FileMultimediaFile mFileMultimediaFile;
		public FileManageThread(FileMultimediaFile fileMultimediaFile){
			mFileMultimediaFile = fileMultimediaFile;
		}
		public void Cancel(){
			isCancel = true;
		}
		
		/**
		 * Finish is reported even after a cancel, so the listener must use the root path to decide
		 * whether the result still matters. Any exception in the walk becomes one error callback.
		 */
		@Override
		public void run() {
			String rootpath = mFileMultimediaFile.getPath();
			try {
				ILog.i(TAG, "start select File start , device name = " + mFileMultimediaFile.getFileName());
				ILog.e(TAG, "mFileMultimediaFile.getDievceType()="+mFileMultimediaFile.getDievceType());
				ILog.e(TAG, "mFileMultimediaFile.getDievceType()="+mFileMultimediaFile.getPath());
				selectFile(rootpath,mFileMultimediaFile);
				ILog.i(TAG, "start select File end , device name = " + mFileMultimediaFile.getFileName() + ", isCancel = "+ isCancel );
				 if(mfindNewFileinterface != null)
					mfindNewFileinterface.findNewfilefinish(rootpath);
			 } catch (Exception e) {
				 e.printStackTrace();
				 ILog.e(TAG, "Select File ===============================>err");
				 if(mfindNewFileinterface != null)
					 mfindNewFileinterface.findNewfileerr(rootpath);
			 }
		}

		/**
		 * Reports every entry of one directory, skipping names that start with a dot and using
		 * percent 1, before recursing into the subdirectories it collected. A directory's own
		 * entries therefore arrive before its children's. A null listing, from an unreadable path
		 * or a non-directory, adds nothing.
		 */
		private void selectFile(String rootpath, FileMultimediaFile mFileMultimediaFile)throws Exception{
			 int i = 0;
			 File file = new File(mFileMultimediaFile.getPath());
	         File[] fs = file.listFiles();
	         ArrayList<FileMultimediaFile> dirList = new ArrayList<FileMultimediaFile>();
	              
	         if(null == fs){
	        	 ILog.e(TAG, "selectFile =====> fs == null");
	         }else{
	        	 ILog.e(TAG, "selectFile =====> fs.size() == "+fs.length);
	        	 // After a cancel this loop ends at once, so deeper calls collect nothing and the
	        	 // recursion unwinds quickly.
	        	 for(i=0;i<fs.length&&!isCancel;i++){
	        		 if(! fs[i].getName().startsWith(".")){
	        			 FileMultimediaFile tmp = new FileMultimediaFile(fs[i],mFileMultimediaFile);
	        			 if(mfindNewFileinterface != null)
	        				 mfindNewFileinterface.findNewfile(rootpath,tmp ,1);
	        			 if(fs[i].isDirectory())
	        				 dirList.add(tmp);
	        		 }
	        	 }
	        	 for(i=0;i<dirList.size();i++){
	        		 selectFile(rootpath,dirList.get(i));
	        	 }
	        	 dirList.clear();
	         }
		}
	}

}
