package com.lorretec.appstore.download.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * 下载服务的 Binder 接口（按 aidl 生成的形式手写）。服务与调用者在同一进程，
 * 所以只有本地 Stub，没有 Proxy 和 onTransact。
 */
public interface IDownloadService extends IInterface {

	public static abstract class Stub extends Binder implements IDownloadService {
		private static final String DESCRIPTOR = "com.lorretec.appstore.download.aidl.IDownloadService";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * 把 onServiceConnected 得到的 IBinder 转为接口；不是本进程的 Stub 时返回 null。
		 */
		public static IDownloadService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IDownloadService) {
				return (IDownloadService) iin;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	/** 注册回调，key 为包名或界面名 */
	public void registerCallback(String key, IDownloadCallback cb) throws RemoteException;

	public void unregisterCallback(IDownloadCallback cb) throws RemoteException;

	public void startDownload(AppDownInfo info) throws RemoteException;

	public void stopDownload(String appId) throws RemoteException;

	public void deleteDownload(String appId) throws RemoteException;

	/** 应用状态，未知时为 -2 */
	public int checkStatusApp(String appId) throws RemoteException;

	/** 改为下载完成状态 */
	public void changeStatusApp(String appId) throws RemoteException;

	/** 包名 -> AppDownInfo */
	@SuppressWarnings("rawtypes")
	public Map getAllDownloadMap() throws RemoteException;
}
