package com.lorretec.appstore.download.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 下载服务的回调接口（按 aidl 生成的形式手写）。服务与调用者在同一进程，
 * 所以只有本地 Stub，没有 Proxy 和 onTransact。
 */
public interface IDownloadCallback extends IInterface {

	public static abstract class Stub extends Binder implements IDownloadCallback {
		private static final String DESCRIPTOR = "com.lorretec.appstore.download.aidl.IDownloadCallback";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * 把 IBinder 转为接口；不是本进程的 Stub 时返回 null。
		 */
		public static IDownloadCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IDownloadCallback) {
				return (IDownloadCallback) iin;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	public void onStartDownload(String pckName) throws RemoteException;

	/** 下载进度：count 为总大小，current 为已下载大小 */
	public void onLoading(String pckName, long count, long current) throws RemoteException;

	public void onSuccessDownload(String pckName) throws RemoteException;

	public void onFailDownload(String pckName, int failType) throws RemoteException;

	public void onStartInstall(String pckName) throws RemoteException;

	public void onSuccessInstall(String pckName) throws RemoteException;

	public void onFailInstall(String pckName, int failType) throws RemoteException;
}
