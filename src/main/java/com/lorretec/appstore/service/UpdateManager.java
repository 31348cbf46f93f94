/*
 * Checks a server for a newer build of this app, then downloads, verifies and installs it through
 * dialogs shown as system alert windows. getInstance starts request() on a worker thread, and its
 * JSON reply fills updateInfo. checkUpdate, posted back to the handler, compares version codes and
 * picks a path by update type: reuse a cached download, download automatically, prompt, or force
 * the update. downloadApkThread streams the APK into mSavePath while hashing it, and MyHandler
 * broadcasts every status change and drives installation or service shutdown. The static status
 * field decides whether a new check may start, and the "appstore" preferences remember the last
 * verified download and any version the user skipped.
 */
package com.lorretec.appstore.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.bean.AppStoreUpdateInfo;
import com.lorretec.appstore.exception.ApkNotExistException;
import com.lorretec.appstore.exception.AppInstallFailedException;
import com.lorretec.appstore.download.aidl.utils.ApkDeployPM;
import com.lorretec.appstore.utils.AppServer;
import com.lorretec.appstore.utils.FileUtil;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.utils.StringUtils;
import com.lorretec.appstore.utils.ToastUtil;
import com.lorretec.appstore.download.aidl.utils.Tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class UpdateManager {
	private static final String TAG = "UpdateManager";
	/**
	 * Values compared with the server's updatetype string: "1" shows a forced dialog, "2"
	 * downloads without asking and "4" shows an optional prompt; any other value matches no branch
	 * in checkUpdate.
	 */
	private static final String FORCE_UPDATE = "1";
	private static final String FOUCE_UPDATE = "2";
	private static final String HINT_UPDATE = "4";
	/**
	 * Preference key holding the updateversion string the user declined from the optional dialog.
	 */
	private static final String PASS_VERSION = "passversion";

	/**
	 * These codes serve both as Message.what values for MyHandler and as the int extra in the
	 * status broadcast.
	 */
	public static final int CHECKING = 0;
	public static final int DOWNLOAD = 1;
	public static final int DOWNLOAD_FINISH = 2;
	public static final int SERVICE_FINISH = 3;
	public static final int INSTALL_START = 4;
	public static final int INSTALL_FINISH = 5;
	public static final int IDLE = 9;
	public static final int DOWNLOAD_FAILED = 11;
	public static final int SHOW_INSTALL_DIAL = 10;
	/**
	 * Holds the what of the last message MyHandler handled, or CHECKING while a request runs;
	 * getInstance starts a new check only from IDLE, SERVICE_FINISH or REQUST_UPDATE_FAIL.
	 */
	private static int status = IDLE;
	public final static String REQUST_UPDATE_ACTION = "com.lorretec.appstore.update.requst";
	public static final String REQUST_UPDATE_INTENT = "requst";
	public static final String REQUST_UPDATE_INTENT_DOWNLOAD = "progress";

	/**
	 * Registered alongside connectivity changes; receiving this action is treated exactly like
	 * losing the network during a download.
	 */
	public static final String IOEXCEPTION_ACTION = "httpclient is disconnected action";
	static NetworkDisconnectReceiver mNetworkDisconnectReceiver = null;
	private static boolean netWorkReceiverRegistered = false;

	
	private static HomeWatcherReceiver mHomeKeyReceiver = null;
	private static final String DOWNLOAD_SHOW_ACTION = "com.lorretec.appstore.download.show.action";

	/**
	 * installAppStore splits this on whitespace and appends the APK path as the last argument.
	 */
	public static final String REVOKE_PRIVILEGE_COMMAND = "/system/bin/chmod 644 ";

	/* 下载包安装路径 */
	private String mSavePath = "";
	private String serviceApkPath = "";
	private String mSaveName;
	private String mLocalApkversion = "";
	/**
	 * Percent written by the download thread and read by MyHandler on its own thread.
	 */
	private int progress;
	/**
	 * The download loop stops when this is true; the shown code only resets it to false.
	 */
	private boolean cancelUpdate = false;
	/**
	 * 下载文件的MD5校验是否通过，决定能否安装
	 */
	private boolean canInstall = true;

	/**
	 * The no-argument Handler constructor binds to the current thread's Looper, so the first
	 * getInstance call must run on a thread that has one; dialogs are built from code posted here.
	 */
	private MyHandler mHandler = new MyHandler(this);

	public static Context mContext;
	private static UpdateManager updateManager = null;
	private ProgressBar mProgress;
	private AppStoreUpdateInfo updateInfo = null;
	private static Dialog mDownloadDialog;
	private static Dialog noticeDialog;

	private String mFromAbout = "";
	private boolean IsFouceUpdate=false;
	private static final String UPDATE_INFO = "updateInfo";
	private static final String SAVE_APKNAME = "saveapkname";
	/**
	 * Holds the manager only weakly, so queued messages do not keep it alive; messages arriving
	 * after it is collected are dropped.
	 */
	private static class MyHandler extends Handler {
		private UpdateManager manager;
		private final WeakReference<UpdateManager> managers;

		public MyHandler(UpdateManager updateManager) {
			managers = new WeakReference<UpdateManager>(updateManager);
		}

		public void handleMessage(Message msg) {
			if (managers.get() != null) {
				manager = managers.get();
			} else {
				return;
			}
			// Every message is recorded as the new status before it is broadcast, including
			// SHOW_INSTALL_DIAL and INSTALL_START.
			status = msg.what;
			// Drops repeated DOWNLOAD messages whose percent matches the last one broadcast. For
			// example, with a 1 MB file read in 1024-byte chunks, about ten reads share each
			// percent, and only the first one reaches the broadcast and the progress bar.
			if (status == DOWNLOAD) {				
				if (manager != null) {
					if(lastSendProgress == manager.progress ){
						return ;
					}else{
						lastSendProgress = manager.progress;
					}
				}
			}
			// The broadcast goes out through the application context, and only after getInstance
			// has stored a context.
			if (mContext != null) {
				Intent i = new Intent();
				i.setAction(REQUST_UPDATE_ACTION);
				i.putExtra(REQUST_UPDATE_INTENT, status);
				if (status == DOWNLOAD && manager != null) {
					i.putExtra(REQUST_UPDATE_INTENT_DOWNLOAD, manager.progress);
					lastSendProgress = manager.progress;
				}
				AppStoreApplication.getInstance().getApplicationContext().sendBroadcast(i);
			}

			switch (msg.what) {
			case DOWNLOAD:
				// 下载中
				if (manager != null) {
					ILog.i(TAG, "handleMessage download, manager.progress:" + manager.progress);
				}
				if (manager.mProgress != null) {
					manager.mProgress.setProgress(manager.progress);
				}
				break;
			// Reached once the stream ends; the canInstall flag set by the digest check decides
			// between installing and deleting the download directory.
			case DOWNLOAD_FINISH:
				// 安装文件
				ILog.i(TAG, "handleMessage msg mDownloadDialog:" + mDownloadDialog);
				if (mDownloadDialog != null) {
					mDownloadDialog.dismiss();
					mDownloadDialog = null;
				}

				ILog.i(TAG, "handleMessage msg IsFouceUpdate:"+manager.IsFouceUpdate+" canInstall:"+ manager.canInstall);
				if (manager.canInstall) {
					manager.installMethod();
				} else {
					FileUtil.clearFile(manager.mSavePath);
					ToastUtil.setUpToastViews(mContext, "",mContext.getResources().getString(R.string.text_parse_error));
				}
				break;
			// Leaves status at SERVICE_FINISH, which lets the next getInstance call start a fresh
			// check.
			case SERVICE_FINISH:
				// 服务结束
				unregisterHomeKeyReceiver(mContext);
				mContext.stopService(new Intent(mContext,
						AppStoreUpdateService.class));
				break;
			case DOWNLOAD_FAILED:
				ILog.i(TAG, "DOWNLOAD_FAILED --->mDownloadDialog:"+mDownloadDialog);
				// The flag makes sure the receiver is unregistered only once, because both the
				// download thread and the network receiver can send DOWNLOAD_FAILED.
				if (mNetworkDisconnectReceiver != null && netWorkReceiverRegistered) {
					mContext.unregisterReceiver(mNetworkDisconnectReceiver);
					netWorkReceiverRegistered = false;
				}


				if (mDownloadDialog != null) {
					mDownloadDialog.dismiss();
				}
				ToastUtil.setUpToastViews(mContext, "",mContext.getResources().getString(R.string.download_failed));
				// Status is set directly instead of through a message, so a retry via getInstance
				// is allowed at once.
				status = SERVICE_FINISH;
				mContext.stopService(new Intent(mContext,
						AppStoreUpdateService.class));
				break;
			// Dismisses both static dialogs without clearing the fields, so HomeWatcherReceiver
			// can still call show() on them later.
			case INSTALL_FINISH:
				if (mDownloadDialog != null) {
					mDownloadDialog.dismiss();
				}

				ILog.i(TAG, "handleMessage msg noticeDialog:" + noticeDialog);
				if (noticeDialog != null) {
					noticeDialog.dismiss();
				}
				break;
			// Sent only when the check came from the about screen; status 8 also lets getInstance
			// start again.
			case REQUST_UPDATE_FAIL:
				ToastUtil.setUpToastViews(mContext, "",mContext.getResources().getString(R.string.request_data_error));
				break;
			default:
				break;
			}
		}
	}


	/**
	 * Percent last broadcast for DOWNLOAD; it is static and keeps its value from one download to
	 * the next.
	 */
	private static int lastSendProgress = 0;

	public final static int REQUST_UPDATE_SUCCESS = 7;



	public final static int REQUST_UPDATE_FAIL = 8;

	/**
	 * Lazily creates the singleton and starts a check only when no other check or download is in
	 * progress; otherwise it returns the existing instance and, during a download, shows a toast.
	 * The context is kept statically and used later for dialogs, preferences and broadcasts.
	 */
	public static UpdateManager getInstance(Context context, String fromAbout) {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		// 开始检查
		ILog.i(TAG, "getInstance status:" + status);
		if (status == IDLE
				|| status == SERVICE_FINISH
				|| status == REQUST_UPDATE_FAIL) {
			status = CHECKING;
			// This local points to the same object as the static field.
			UpdateManager updateManager = UpdateManager.updateManager;
			mContext = context;
			// Downloads go under external storage at appstore/download when it is mounted,
			// otherwise into the app's private "download" directory.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				updateManager.mSavePath = Environment.getExternalStorageDirectory()
						+ "/appstore/download";
			} else {
				updateManager.mSavePath = mContext.getDir("download", Context.MODE_PRIVATE).getAbsolutePath();
			}
			updateManager.mFromAbout = fromAbout;
			updateManager.request(fromAbout);
		} else {
			ILog.e(TAG, "getInstance updatemanager is working");
			if(status == DOWNLOAD){
				ToastUtil.setUpToastViews(context,"",context.getResources().getString(R.string.down_msg));
			}
		}

		return updateManager;
	}


	/**
	 * Runs on the handler's thread, posted from request() with the parsed reply. A null reply or
	 * one with no higher version code ends the service, and both cases clear the download
	 * directory; otherwise the update type decides between reusing a verified cached APK and
	 * downloading or prompting.
	 */
	public void checkUpdate(AppStoreUpdateInfo updateInfo,String fromAbout) {

		ILog.d(TAG, "fromAbout-------->" + fromAbout);
		//查看已保存的下载的apk文件名称
		String saveApkName=getData(SAVE_APKNAME);
		ILog.d(TAG,"saveApkName:"+saveApkName);

		String updateHint=getData(UPDATE_INFO);		

		if (updateInfo == null) {

			// Only the exact string "true" counts as a check started from the about screen.
			if (StringUtils.hasText(fromAbout) && fromAbout.equals("true")) {
				ToastUtil.setUpToastViews(mContext, "",mContext
						.getResources().getString(R.string.soft_update_no));
				FileUtil.clearFile(mSavePath);
			} 
			mHandler.sendEmptyMessage(SERVICE_FINISH);
		} else if (!isUpdate(updateInfo)) {
			if (mSavePath != null) {
				FileUtil.clearFile(mSavePath);
			}
			mHandler.sendEmptyMessage(SERVICE_FINISH);
		} else {
			//注册HOME键监听器
			registerHomeKeyReceiver(mContext);
			String passVersion = getData(PASS_VERSION);
			String updatetype = updateInfo.getUpdatetype();
			// For example, updateversion "2.1" gives the file name AppStore_2.1.apk inside
			// mSavePath.
			mSaveName = "AppStore_"
					+ updateInfo.getUpdateversion()
					+ ".apk";
			String mSaveVersion = updateInfo.getUpdateversion();
			if (FOUCE_UPDATE.equals(updatetype)) {
				ILog.d(TAG, "IsFouceUpdate auto download apk");
				// A cached file is reused only if isSame confirms both its version code and its
				// digest against the current reply.
				if (StringUtils.hasText(saveApkName)&&isSame(saveApkName)){
					//开始从本地提示安装
					showInstallDialogForStart(updateHint, mSavePath,saveApkName);
				}else{
					IsFouceUpdate=true;
					downloadApk();
				}
			} else if (HINT_UPDATE.equals(updatetype)) {
				ILog.d(TAG, "IsFouceUpdate HINT_UPDATE");
				if (StringUtils.hasText(saveApkName)&&isSame(saveApkName)){
					//开始从本地提示安装
					showInstallDialogForStart(updateHint, mSavePath,saveApkName);
				}else{
					IsFouceUpdate=true;
					if (StringUtils.hasText(fromAbout) && fromAbout.equals("true")) {
						showNoticeDialog();
					} else {
						ILog.d(TAG, "mSaveVersion:" + mSaveVersion + " passVersion:" + passVersion);
						// Stays silent when the user already declined this exact version string,
						// unless the check came from the about screen.
						if (!mSaveVersion.equals(passVersion)) {
							showNoticeDialog();
						} else {
							mHandler.sendEmptyMessage(SERVICE_FINISH);
						}
					}
				}
			}else if (FORCE_UPDATE.equals(updatetype)) {
				if (StringUtils.hasText(saveApkName)&&isSame(saveApkName)){
					//开始从本地提示安装
					mSaveName=saveApkName;
					showInstallDialog();
				}else{
					ILog.d(TAG, "IsFouceUpdate FORCE_UPDATE:" + updatetype);
					IsFouceUpdate=true;
					showForcedDownloadDialog();
				}
			}
		}
	}
	/**
	 * Returns true only when three things hold: the server version code parses to a nonzero value,
	 * it equals the version code inside the cached archive, and the file's MD5 equals updatemd5. A
	 * parse failure, or an archive the package manager cannot read, leaves a 0 and gives false.
	 */
	private boolean isSame(String apkName) {
		int versionCode = 0;
		int saveVersioncode = 0;
		try {
			versionCode = Integer.parseInt(updateInfo
					.getUpdateversioncode());
		} catch (Exception e) {
			ILog.d(TAG, "isSame err update versionCode");
		}
		try {
			saveVersioncode = saveVersioncode(apkName);
		} catch (Exception e) {
			ILog.d(TAG, "isSame err update saveVersioncode");
		}
		if (versionCode != 0 && versionCode == saveVersioncode
				&& TextUtils.equals(FileUtil.getFileMD5(new File(mSavePath, apkName)), updateInfo.getUpdatemd5())) {
			return true;
		}
		return false;
	}
	/**
	 * getPackageArchiveInfo returns null for a file it cannot parse, so the field access throws;
	 * isSame catches that.
	 */
	private int saveVersioncode(String saveApkName) {
		String filePath=mSavePath+File.separator+saveApkName;
		PackageInfo packageInfo = mContext.getPackageManager()  
				.getPackageArchiveInfo(filePath,PackageManager.GET_ACTIVITIES);  
		return packageInfo.versionCode;
	}
	/**
	 * Compares integer version codes. For example, server "12" against local "11" gives true,
	 * while a server value of "abc" parses to nothing, stays 0 and gives false; if the local value
	 * fails to parse, any positive server code counts as newer.
	 */
	private boolean isUpdate(AppStoreUpdateInfo updateInfo) {
		int versionCode = 0;
		int localVersionCode = 0;
		try {
			versionCode = Integer.parseInt(updateInfo
					.getUpdateversioncode());
		} catch (Exception e) {
			ILog.d(TAG, "isUpdate err update versionCode");
		}
		try {
			localVersionCode = Integer.parseInt(mLocalApkversion);
		} catch (Exception e) {
			ILog.d(TAG, "isUpdate err update localvesioncode");
		}
		if (versionCode != 0 && versionCode > localVersionCode) {
			return true;
		}
		return false;
	}


	private void showNoticeDialog() {
		// Sends SHOW_INSTALL_DIAL so status becomes 10 and listeners hear that a prompt is on
		// screen.
		mHandler.sendEmptyMessage(SHOW_INSTALL_DIAL);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.download_dialog, null);

		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		final Button downloadBtn = (Button) v.findViewById(R.id.download_btn);
		Button cancelBtn = (Button) v.findViewById(R.id.cancel_btn);
		final RelativeLayout btnLayout = (RelativeLayout) v.findViewById(R.id.btn_layout);
		btnLayout.setVisibility(View.VISIBLE);
		final RelativeLayout progressLayout = (RelativeLayout) v.findViewById(R.id.progress_layout);
		TextView hint = (TextView) v.findViewById(R.id.hint);
		downloadBtn.requestFocus();
		hint.setMovementMethod(ScrollingMovementMethod.getInstance());
		hint.setText(Html.fromHtml(updateInfo.getUpdatedetail()));
		mDownloadDialog = builder.create();
		// The system alert window type lets the dialog appear from a non-activity context such as
		// the service.
		mDownloadDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mDownloadDialog.show();
		// Finishes the service only while the download button is still visible, that is, before a
		// download began; after that, cancelling just closes the dialog and the download
		// continues.
		mDownloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(downloadBtn != null && downloadBtn.getVisibility() == View.VISIBLE){
					mHandler.sendEmptyMessage(SERVICE_FINISH);
				}
			}
		});

		// The custom view is set after show(), so it replaces the layout the AlertDialog installs
		// when it is first shown.
		mDownloadDialog.getWindow().setContentView(v);

		Window window = mDownloadDialog.getWindow();
		int width = mContext.getResources().getDimensionPixelOffset(R.dimen.dialog_w);
		int height = mContext.getResources().getDimensionPixelOffset(R.dimen.dialog_h);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = width;
		lp.height = height;
		window.setAttributes(lp);

		downloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				btnLayout.setVisibility(View.GONE);
				progressLayout.setVisibility(View.VISIBLE);
				downloadApk();
				// 下载文件到需要的目录

			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Records the declined version so later automatic checks skip it until a different
				// version is published.
				saveData(PASS_VERSION, updateInfo
						.getUpdateversion());
				mHandler.sendEmptyMessage(SERVICE_FINISH);
				mDownloadDialog.dismiss();
			}
		});
	}
	

	/**
	 * Forced variant of the prompt: cancelling or pressing exit before the download quits the
	 * whole app, and once the update starts the dialog can no longer be cancelled.
	 */
	private void showForcedDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.download_dialog, null);

		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		final Button exitBtn = (Button) v.findViewById(R.id.exit_btn);
		final Button updateBtn = (Button) v.findViewById(R.id.update_btn);
		final RelativeLayout btnLayout = (RelativeLayout) v.findViewById(R.id.forced_layout);
		btnLayout.setVisibility(View.VISIBLE);
		final RelativeLayout progressLayout = (RelativeLayout) v.findViewById(R.id.progress_layout);
		TextView hint = (TextView) v.findViewById(R.id.hint);
		updateBtn.requestFocus();
		hint.setMovementMethod(ScrollingMovementMethod.getInstance());
		hint.setText(Html.fromHtml(updateInfo.getUpdatedetail()));
		mDownloadDialog = builder.create();
		mDownloadDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mDownloadDialog.show();
		mDownloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(exitBtn != null && exitBtn.getVisibility() == View.VISIBLE){
					AppStoreApplication.getInstance().exit();
				}
			}
		});


		mDownloadDialog.getWindow().setContentView(v);

		Window window = mDownloadDialog.getWindow();
		int width = mContext.getResources().getDimensionPixelOffset(R.dimen.dialog_w);
		int height = mContext.getResources().getDimensionPixelOffset(R.dimen.dialog_h);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = width;
		lp.height = height;
		window.setAttributes(lp);

		exitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AppStoreApplication.getInstance().exit();
			}
		});
		updateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				btnLayout.setVisibility(View.GONE);
				progressLayout.setVisibility(View.VISIBLE);
				mDownloadDialog.setCancelable(false);
				downloadApk();
				// 下载文件到需要的目录
			}
		});
	}

	/**
	 * Sends INSTALL_FINISH first to close the dialogs. When the process uid is 1000 it installs
	 * directly through installAppStore, which sends its own INSTALL_FINISH; otherwise it opens the
	 * system installer and ends the service.
	 */
	private void installMethod() {
		ILog.i(TAG,"installMethod updateInfo:"+updateInfo+" mSavePath:"+mSavePath+" mSaveName:"+mSaveName);
		mHandler.sendEmptyMessage(INSTALL_FINISH);
		if (android.os.Process.myUid() == 1000) {
			installAppStore(mSavePath + File.separator + mSaveName);
		} else {
			installApk(mSavePath,mSaveName);
			mHandler.sendEmptyMessage(SERVICE_FINISH);			
		}
	}
	
	/**
	 * Offers to install an already verified cached APK and keeps the dialog in the static
	 * noticeDialog, so the home receiver and INSTALL_FINISH can hide or dismiss it; exit quits the
	 * app.
	 */
	private void showInstallDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.download_dialog, null);
		
		final Button exitBtn = (Button) v.findViewById(R.id.exit_btn);
		final Button updateBtn = (Button) v.findViewById(R.id.update_btn);
		final RelativeLayout btnLayout = (RelativeLayout) v.findViewById(R.id.forced_layout);
		btnLayout.setVisibility(View.VISIBLE);
		TextView hint = (TextView) v.findViewById(R.id.hint);
		updateBtn.requestFocus();
		hint.setMovementMethod(ScrollingMovementMethod.getInstance());
		hint.setText(Html.fromHtml(updateInfo.getUpdatedetail()));
		noticeDialog = builder.create();
		noticeDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		noticeDialog.show();
		noticeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(exitBtn != null && exitBtn.getVisibility() == View.VISIBLE){
					AppStoreApplication.getInstance().exit();
				}
			}
		});

		noticeDialog.getWindow().setContentView(v);

		Window window = noticeDialog.getWindow();
		int width = mContext.getResources().getDimensionPixelOffset(R.dimen.dialog_w);
		int height = mContext.getResources().getDimensionPixelOffset(R.dimen.dialog_h);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = width;
		lp.height = height;
		window.setAttributes(lp);

		exitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AppStoreApplication.getInstance().exit();
			}
		});
		updateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				noticeDialog.dismiss();
				installMethod();
			}
		});
	}
	
	/**
	 * The parameters shadow the fields of the same names, and the dialog variable is local, so the
	 * static noticeDialog used by HomeWatcherReceiver and INSTALL_FINISH is not this dialog.
	 */
	private void showInstallDialogForStart(String updateInfo,final String mSavePath,final String mSaveName) {
		ILog.i(TAG,"showInstallDialogForStart updateInfo:"+updateInfo+" mSavePath:"+mSavePath+" mSaveName:"+mSaveName);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.install_dialog, null);
		final RelativeLayout btnLayout = (RelativeLayout) v.findViewById(R.id.rl_btn_layout);
		final RelativeLayout progressLayout = (RelativeLayout) v.findViewById(R.id.rl_progress_layout);	
		final ImageView mInstallProgress=(ImageView)v.findViewById(R.id.install_progress);
		final TextView hint = (TextView) v.findViewById(R.id.tv_hint);
		hint.setMovementMethod(ScrollingMovementMethod.getInstance());
		hint.setText(Html.fromHtml(updateInfo));
		final AnimationDrawable mADrawable = (AnimationDrawable) mInstallProgress.getBackground();
		Dialog noticeDialog=null;
		try {
			noticeDialog = builder.create();
			noticeDialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		noticeDialog.getWindow().setContentView(v);

		Window window = noticeDialog.getWindow();
		int width = mContext.getResources().getDimensionPixelOffset(R.dimen.dialog_w);
		int height = mContext.getResources().getDimensionPixelOffset(R.dimen.dialog_h);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = width;
		lp.height = height;
		window.setAttributes(lp);
		btnLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
		if(mADrawable!=null){
			mADrawable.start();
		}
		// Waits 2 s while the animation runs, then installs on this worker thread and ends the
		// service; an interrupt skips the install.
		new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					Thread.sleep(2000L);
					if(mADrawable!=null){
						mADrawable.stop();
					}
					
					mHandler.sendEmptyMessage(INSTALL_FINISH);
					if (android.os.Process.myUid() == 1000) {
						installAppStore(mSavePath + File.separator + mSaveName);
					} else {
						installApk(mSavePath,mSaveName);
					}
					mHandler.sendEmptyMessage(SERVICE_FINISH);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Resets the flags and registers the network receiver before starting the thread, so a
	 * disconnection during the transfer is reported as DOWNLOAD_FAILED.
	 */
	private void downloadApk() {
		cancelUpdate = false;
		canInstall = true;
		//启动判断网络状态的广播
		mNetworkDisconnectReceiver = new NetworkDisconnectReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(IOEXCEPTION_ACTION);
		mContext.registerReceiver(mNetworkDisconnectReceiver, filter);
		netWorkReceiverRegistered = true;
		new downloadApkThread().start();
	}

	/**
	 * Streams updateurl into mSavePath/mSaveName while feeding the same bytes to an MD5 digest,
	 * and reports a percent after every read. Any exception clears the saved APK name and sends
	 * DOWNLOAD_FAILED; the streams are closed in every case.
	 */
	private class downloadApkThread extends Thread {
		public void run() {
			InputStream is = null;
			FileOutputStream fileOutput = null;
			try {
				String urlStr = updateInfo.getUpdateurl() ;
				// Only spaces are escaped; for example, "a b.apk" becomes "a%20b.apk".
				urlStr = urlStr.replace(" ", "%20");
				URL url = new URL(urlStr);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				// HttpURLConnection returns -1 here when the server sends no Content-Length.
				int length = conn.getContentLength();
				is = conn.getInputStream();

				//java.security.MessageDigest提供消息摘要算法，
				//可以用来为任意长度的数据生成128位的“指纹”或“信息摘要”；在文本文件或是在字节序列中要一个很小的改变也会产生完全不一样的“指纹”
				// get a MD5 instance
				MessageDigest _md5 = MessageDigest.getInstance("MD5");
				File file = new File(mSavePath);
				if (!file.exists()) {
					file.mkdirs();
				}

				File ApkFile = new File(mSavePath, mSaveName);
				fileOutput = new FileOutputStream(ApkFile);
				int count = 0;
				byte buf[] = new byte[1024];

				// Each pass computes progress as count * 100 / length; for example, 512000 bytes
				// read of 2048000 gives 25.
				do {
					int numread = is.read(buf);
					count += numread;
					// 计算进度条位置
					progress = (int) (((float) count / length) * 100);
					// 更新进度
					mHandler.sendEmptyMessage(DOWNLOAD);
					// A non-positive read marks the end of the stream, which triggers the digest
					// comparison and DOWNLOAD_FINISH.
					if (numread <= 0) {
						byte[] b = _md5.digest();
						StringBuffer buf2 = new StringBuffer();
						for (int i = 0; i < b.length; i++) {
							System.out.print(b[i] + " ");
							// Each byte is masked to 0-255 and padded to two hex digits; for
							// example, 0x0a becomes "0a", never "a".
							int v = b[i] & 0xFF;
							if (v < 16) {
								buf2.append(0);
							}
							buf2.append(Integer.toHexString(v));
						}
						String md5 = buf2.toString();
						ILog.d(TAG, "md5:" + md5);
						// equals is case-sensitive, so updatemd5 must be lowercase hex to match;
						// on a mismatch DOWNLOAD_FINISH deletes the download instead of installing
						// it.
						if (!md5.equals(updateInfo.getUpdatemd5())){
							canInstall = false;
						}

						// 下载完成
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
						break;
					}
					fileOutput.write(buf, 0, numread);
					_md5.update(buf, 0, numread);
				} while (!cancelUpdate);// cancelUpdate 为 true 时停止下载
				// Only a download with a matching digest is remembered, which is what lets isSame
				// reuse it on a later check.
				if(updateInfo!=null&&canInstall){
					//保存下载的apkname到SharePreference中
					saveData(SAVE_APKNAME, mSaveName);
					//保存提示信息
					saveData(UPDATE_INFO,updateInfo.getUpdatedetail());
				}
				conn.disconnect();

			} catch (Exception e) {
				e.printStackTrace();
				Log.i(TAG,"Exception----->");
				// Clearing the name keeps a partial file from ever being offered as a cached
				// download.
				saveData(SAVE_APKNAME, "");
				mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
			} finally {
				try {
					Log.i(TAG,"finally----->");
					if (fileOutput != null)
						fileOutput.close();
					if (is != null)
						is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void installApk(String mSavePath,String mSaveName) {
		File apkfile = new File(mSavePath, mSaveName);
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}

	/**
	 * 从SharePreference中保存数据
	 */
	private void saveData(String key, String value) {
		// Uses commit, so the value is written to disk before the method returns.
		SharedPreferences sp = mContext.getSharedPreferences("appstore",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 从SharePreference中获取数据
	 */
	private String getData(String key) {
		// Returns null when the key was never saved.
		SharedPreferences sp = mContext.getSharedPreferences("appstore",
				Context.MODE_PRIVATE);
		return sp.getString(key, null);


	}


	/**
	 * Makes the file world-readable with chmod 644, installs it through ApkDeployPM, and deletes
	 * the APK only after a successful install. Every failure is only logged, and the finally block
	 * always sends INSTALL_FINISH.
	 */
	public void installAppStore(String apkPath) {
		try {
			// check not empty
			if (TextUtils.isEmpty(apkPath)) {
				return;
			}
			try {
				// 让apkfile有可读权限
				Thread.sleep(50);
				Runtime runtime = Runtime.getRuntime();
				// For example, the split gives ["/system/bin/chmod", "644"], and the path is added
				// as a third element, so a path with spaces stays one argument; exec does not wait
				// for the command to finish.
				String[] baseCommand = REVOKE_PRIVILEGE_COMMAND.trim().split("\\s+");
				String[] command = Arrays.copyOf(baseCommand, baseCommand.length + 1);
				command[baseCommand.length] = apkPath;
				runtime.exec(command);
			} catch (IOException e) {
				ILog.i(TAG, "AppInstallFailedException+e=" + e.getMessage());
				throw new AppInstallFailedException();
			}
			// check apk exist
			File file = new File(apkPath);
			// Checked after chmod, so a missing file ends in ApkNotExistException, which is only
			// logged.
			if (!file.exists()) {
				throw new ApkNotExistException();
			}

			// install application
			boolean success = ApkDeployPM.install(file);

			if (!success) {
				throw new AppInstallFailedException();
			}

			File apkFile = new File(apkPath);
			if (apkFile.exists()) {
				apkFile.delete();
			}
		} catch (ApkNotExistException e) {
			ILog.e(TAG, "ApkNotExistException e" + e);
		} catch (AppInstallFailedException e) {
			ILog.e(TAG, "AppInstallFailedException e" + e);
		} catch (Exception e) {
			ILog.e(TAG, "installApplication " + e.toString());
		}finally{
			mHandler.sendEmptyMessage(INSTALL_FINISH);
		}
	}

	/**
	 * On a new thread, copies the asset at fromPath into the directory toPath, creating it if
	 * needed, as the file AppStoreRecive.apk; errors are only printed.
	 */
	public void copyTo(final String fromPath, final String toPath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File toFile = new File(toPath);
				// 判断文件目录是否存在
				if (!toFile.exists()) {
					ILog.i("create dir", String.valueOf(toFile.mkdirs()));
				}

				FileOutputStream out = null;
				InputStream in = null;
				BufferedInputStream buff = null;
				BufferedOutputStream outBuff = null;

				try {
					in = mContext.getResources().getAssets().open(fromPath);
					// The buffer size comes from available() on the asset stream.
					int iavailable = in.available();
					byte[] bytes = new byte[iavailable];
					out = new FileOutputStream(toFile + "/AppStoreRecive.apk");
					buff = new BufferedInputStream(in);
					outBuff = new BufferedOutputStream(out);
					int len = buff.read(bytes);
					while (len != -1) {
						outBuff.write(bytes, 0, len);
						len = buff.read(bytes);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (buff != null)
							buff.close();
						if (outBuff != null)
							outBuff.close();
						if (in != null)
							in.close();
						if (out != null)
							out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 判断应用是否已安装
	 * 
	 * @param packageName
	 *            应用包名
	 */
	public boolean checkApkExist(Context mContext, String packageName) {
		// Returns true when the package manager has an installed package named packageName, and
		// false on NameNotFoundException.
		PackageInfo packageInfo = null;
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(
					packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 检查软件更新
	 *
	 */
	private void request(final String fromAbout) {
		// Runs on a new thread: reads the installed version code, posts it with area, channel and
		// MAC as form fields, and waits at most 5 s to connect and 5 s per read. On HTTP 200,
		// respseStatus 0 with a non-empty resultObject fills updateInfo, while status 1 or an
		// empty object clears it. Any exception ends the service.
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					ILog.i(TAG, "request start fromAbout:" + fromAbout);

					String apkName = AppStoreApplication.getInstance().getPackageName();
					PackageInfo packageInfo = mContext.getPackageManager()
							.getPackageInfo(apkName, 0);
					// Stored as a string for isUpdate to parse later.
					mLocalApkversion = "" + packageInfo.versionCode;
					String cityCode = Tools.getProperties(
							"persist.sys.area.id", "");
					String channelId = getAppChannel(mContext);
					// A null or single-space channel is sent as an empty value.
					if (channelId == null || channelId.equals(" ")) {
						channelId = "";
					}
					ILog.i(TAG, "request mLocalApkversion:" + mLocalApkversion + " cityCode:" + cityCode + " channelId:" + channelId);
					String addMyappPath = AppServer.getInstance()
							.getURL()
							+ "?method=getAppStoreUpgradeInfo";
					ILog.i("UpdateManager","addMyappPath--->" + addMyappPath);
					HttpPost postMethod = new HttpPost(addMyappPath);

					LinkedList<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("appStorePkgName", apkName));
					params.add(new BasicNameValuePair("appStoreVersion",
							mLocalApkversion + ""));
					params.add(new BasicNameValuePair("producttype", ""));
					params.add(new BasicNameValuePair("cityCode", cityCode));
					params.add(new BasicNameValuePair("channelId", channelId));
					params.add(new BasicNameValuePair("mac", Tools.getMyMac()));
					postMethod.setEntity(new UrlEncodedFormEntity(
							params, "utf-8"));

					// 设置超时
					HttpParams httpParameters = new BasicHttpParams();
					int timeoutConnection = 5000;
					ConnManagerParams.setTimeout(httpParameters,
							timeoutConnection);
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							timeoutConnection);
					int timeoutSocket = 5000;
					HttpConnectionParams.setSoTimeout(httpParameters,
							timeoutSocket);

					HttpClient client = new DefaultHttpClient(
							httpParameters);

					String result = "";
					JSONObject retObj;
					int resCode = 0;

					HttpResponse response = client.execute(postMethod);
					resCode = response.getStatusLine()
							.getStatusCode();
					ILog.e(TAG, "!!!!!!!!!!!>>>>>>>>>resCode = " + resCode);

					if (resCode == 200) {
						result = EntityUtils.toString(response.getEntity(),
								"utf-8");

						ILog.i(TAG, "result = " + result);
						retObj = new JSONObject(result);
						int respseStatus = retObj
								.getInt("respseStatus");
						// Looked up only so that a reply without respseDesc throws JSONException
						// and ends the service.
						retObj.getString("respseDesc");

						if (respseStatus == 0) {
							JSONObject resultObject = retObj
									.getJSONObject("resultObject");
							if (resultObject.length() > 0) {
								String packagesize = resultObject
										.getString("packagesize");
								String updatedetail = resultObject
										.getString("updatedetail");
								String updatemd5 = resultObject
										.getString("updatemd5");
								String updatetype = resultObject
										.getString("updatetype");
								String updateurl = resultObject
										.getString("updateurl");
								String updateversion = resultObject
										.getString("updateversion");
								String updateversioncode = resultObject
										.getString("updateversioncode");

								updateInfo = new AppStoreUpdateInfo();
								updateInfo.setPackagesize(packagesize);
								updateInfo.setUpdatedetail(updatedetail);
								updateInfo.setUpdatemd5(updatemd5);
								updateInfo.setUpdatetype(updatetype);
								updateInfo.setUpdateurl(updateurl);
								updateInfo.setUpdateversion(updateversion);
								updateInfo.setUpdateversioncode(updateversioncode);
							} else {
								updateInfo = null;
							}
						} else if (respseStatus == 1) {
							updateInfo = null;
						}

						// Posting moves checkUpdate, which builds dialogs, onto the handler's
						// thread.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								checkUpdate(updateInfo, mFromAbout);

							}
						});
					} else {
						// The failure toast appears only for checks started from the about screen;
						// the service ends either way.
						if (fromAbout.equals("true")) {
							mHandler.sendEmptyMessage(REQUST_UPDATE_FAIL);
						}
						mHandler.sendEmptyMessage(SERVICE_FINISH);
					}

				} catch (NumberFormatException e) {
					mHandler.sendEmptyMessage(SERVICE_FINISH);
					ILog.e(TAG, "NumberFormatException:" + e.getMessage());
					e.printStackTrace();
				} catch (JSONException e) {
					mHandler.sendEmptyMessage(SERVICE_FINISH);
					ILog.e(TAG, "JSONException:" + e.getMessage());
					e.printStackTrace();
				} catch (Exception e) {
					mHandler.sendEmptyMessage(SERVICE_FINISH);
					ILog.e(TAG, "Exception:" + e.getMessage());
					e.printStackTrace();
				}
				ILog.i("UpdateManager", "request end");
			}
		};
		Thread thread = new Thread(runnable);
		thread.setPriority(Thread.NORM_PRIORITY);
		thread.start();
	}


	/**
	 * 获取渠道信息
	 * 
	 * @return 渠道信息
	 */
	public static String getAppChannel(Context context) {
		// Returns the channel string from the application's meta-data, or "" when the package
		// lookup fails.
		String channelInfo = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			channelInfo = appInfo.metaData.getString("GALTEDEX_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			ILog.d(TAG, "NameNotFoundException:" + e);
		}
		return channelInfo;
	}

	/* |||||||||||||||||||||||| */
	/* | 网络连接测试工具方法 | */
	/* |||||||||||||||||||||||| */

	/**
	 * 该方法用于判断网络连接是否可用
	 * 
	 * @return true表示网络可用，false表示网络不可用
	 */
	public boolean isNetworkAvailable(Context mContext) {
		// Returns true if any network reports CONNECTED.
		ConnectivityManager connect = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connect == null) {
			return false;
		} else {
			// 获取网络连接信息
			NetworkInfo[] info = connect.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// 判断当前网络状态是否已连接
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Reacts to connectivity changes and to IOEXCEPTION_ACTION during a download.
	 * CONNECTIVITY_ACTION is a sticky broadcast, so the current state also arrives right after
	 * registration; a connected state is only logged.
	 */
	private class NetworkDisconnectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

            if ( IOEXCEPTION_ACTION.equals( action ))
            {
            	ILog.i(TAG, "IOEXCEPTION_ACTION sendbroadcast DOWNLOAD_FAILED");
            	saveData(SAVE_APKNAME, "");
            	mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
            }
            else if (!isNetworkAvailable(context))
            {

            	ILog.i(TAG, "isNetworkAvailable sendbroadcast DOWNLOAD_FAILED");
            	saveData(SAVE_APKNAME, "");
            	mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
            }else {
            	ILog.i(TAG, "NetworkDisconnectReceiver network connect");
            }

		}

	}
	
	/**
	 * 监听home键的广播
	 */
	private static  void registerHomeKeyReceiver(Context context) {
		// Creates a new receiver each time and replaces the static reference, which is the one
		// unregisterHomeKeyReceiver removes.
		Log.i(TAG,"registerHomeKeyReceiver----->");
		mHomeKeyReceiver = new HomeWatcherReceiver();
		final IntentFilter homeFilter = new IntentFilter();
		homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		homeFilter.addAction(DOWNLOAD_SHOW_ACTION);
		context.registerReceiver(mHomeKeyReceiver, homeFilter);
	}
	
	/**
	 * Exceptions, such as when the receiver was never registered with this context, are only
	 * printed.
	 */
	private static  void unregisterHomeKeyReceiver(Context context) {
		Log.i(TAG,"unregisterHomeKeyReceiver----->");
		if (null != mHomeKeyReceiver) {
			try{
				context.unregisterReceiver(mHomeKeyReceiver);
			}catch(Exception e){
				e.printStackTrace();
			}

		}

	}
	/**
	 * Hides the dialogs when system dialogs close, for example on Home, and shows them again on
	 * DOWNLOAD_SHOW_ACTION. It uses hide instead of dismiss so the same windows can come back.
	 */
	static public class HomeWatcherReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent == null ){
				return ;
			}
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
				Log.i(TAG,"HomeWatcherReceiver---->android.intent.action.CLOSE_SYSTEM_DIALOGS");
				
				//Home键被点击的时候
				if(mDownloadDialog!=null &&mDownloadDialog.isShowing()){
					mDownloadDialog.hide();
				}
				
				if(noticeDialog!=null&&noticeDialog.isShowing()){
					noticeDialog.hide();
				}
			}else if(DOWNLOAD_SHOW_ACTION.equals(intent.getAction())){
				// The download dialog takes priority; the notice dialog is reshown only when no
				// download dialog exists.
				Log.i(TAG,"HomeWatcherReceiver---->com.lorretec.appstore.download.show.action");
				//下载页面再次显示的时候。
				if(mDownloadDialog!=null){
					Log.i(TAG,"HomeWatcherReceiver---->mDownloadDialog.show()");
					mDownloadDialog.show();
				}else{
					//安装页面也重新显示
					if(noticeDialog!=null){
						Log.i(TAG,"HomeWatcherReceiver---->noticeDialog.show()");
						noticeDialog.show();
					}
				}
				
			}
		}

	}



}
