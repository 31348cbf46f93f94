/*
 * Shows a translucent progress dialog while the package file at mFilePath installs, then reports
 * success or failure, records the installed app, and optionally deletes the file. The class serves
 * as AppManagerService's install callback. sendFirstMsg, onSuccess and onFail only post messages
 * to MyHandler, which does the UI work: INSTALL_START builds and shows the dialog, while
 * INSTALL_SUC and INSTALL_FAIL set the hint text and then dismiss after one second on a background
 * thread. sendFirstMsg must be handled before a result arrives, or the hint and dialog do not
 * exist yet and the result only skips its text.
 */
package com.lorretec.appstore.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.database.MyAppInfoService;
import com.lorretec.appstore.service.AppManagerService;
import com.lorretec.appstore.utils.FileUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class InstallDialog implements AppManagerService.CallBackInstallApp{
	/**
	 * The message codes that MyHandler switches on.
	 */
	private static final int INSTALL_START = 0x0104;
	private static final int INSTALL_SUC = 0x0105;
	private static final int INSTALL_FAIL = 0x0106;

	private Context mContext;
	private Dialog noticeDialog; // 提示对话框
	private AnimationDrawable mADrawable;// 动画
	private TextView hint;

	private MyAppInfoService myAppInfoService;

	private MyHandler mHandler = null;
	private String mFilePath;
	/**
	 * When true, the package file is deleted after a successful install. It is never deleted on
	 * failure.
	 */
	private boolean mIsDelFile = false;

	public InstallDialog(Context context, String filePath, boolean isDelFile) {
		super();
		mContext = context;
		mFilePath = filePath;
		mIsDelFile = isDelFile;
		// Handler() binds to the constructing thread's Looper, so the constructor must run on a
		// thread that has one.
		mHandler = new MyHandler(this);
		myAppInfoService = new MyAppInfoService(mContext);
	}

	// 显示安装提示框
	public void showInstallDialogForStart() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.remote_install_dialog, null);
		ImageView mInstallProgress = (ImageView) v
				.findViewById(R.id.install_progress);
		hint = (TextView) v.findViewById(R.id.hint);
		mADrawable = (AnimationDrawable) mInstallProgress.getBackground();
		noticeDialog = builder.create();
		// A system-alert window lets the dialog appear from a non-activity context. This needs the
		// overlay permission.
		noticeDialog
				.getWindow()
				.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		// The content view is replaced after show(), because AlertDialog installs its own layout
		// when first shown and would overwrite an earlier setContentView.
		noticeDialog.show();
		noticeDialog.getWindow().setContentView(v);
		Window window = noticeDialog.getWindow();
		int width = mContext.getResources().getDimensionPixelOffset(
				R.dimen.dialog_remote_w);
		int height = mContext.getResources().getDimensionPixelOffset(
				R.dimen.dialog_remote_h);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = width;
		lp.height = height;
		// Sizes the window from dimension resources and makes the whole window 80% opaque.
		lp.alpha = 0.8f;
		window.setAttributes(lp);
		mADrawable.start();
	}

	// 关闭提示框
	public void dismiss() {
		// Null checks let this run even if the dialog was never shown.
		if (mADrawable != null) {
			mADrawable.stop();
		}
		if (noticeDialog != null) {
			noticeDialog.dismiss();
		}
	}

	private void saveAppInfo(final String appName, final String appVersion,
			final String versionCode, final String pck) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppInfo appInfo = new AppInfo();
				appInfo.setName(appName);
				appInfo.setVersion(appVersion);
				appInfo.setVersionCode(versionCode);
				appInfo.setAppFilePackage(pck);
				// Math.random()*6 lies in [0,6) and the cast truncates it, giving 0 to 5. For
				// example, 0.95 gives 5.7, which becomes 5.
				int i=(int) (Math.random()*6);
				appInfo.setDownloadCount(i);
				myAppInfoService.saveAppInfo(appInfo, null, "2", null);
			}
		}).start();
	}

	// Handler类，处理接收到的消息
	private static class MyHandler extends Handler {
		private final WeakReference<InstallDialog> mDialog;

		public MyHandler(InstallDialog dialog) {
			mDialog = new WeakReference<InstallDialog>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			// Once the dialog object has been collected, the message is dropped.
			if (mDialog.get() != null) {
				switch (msg.what) {
				case INSTALL_START:
					mDialog.get().showInstallDialogForStart();
					break;
				case INSTALL_SUC:
					// The package file path, put into the message by onSuccess.
					final String path = msg.obj.toString();
					if (mDialog.get().hint != null) {
						mDialog.get().hint
								.setText(mDialog.get().mContext
										.getResources().getText(
												R.string.install_success));
					}
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Sleeping off the main thread keeps the success text visible for
								// about a second before the dialog closes.
								Thread.sleep(1000);
								mDialog.get().dismiss();

								PackageManager pm = mDialog.get().mContext
										.getPackageManager();
								// The archive is read from the file path, so this must happen
								// before the optional deletion below.
								PackageInfo info = pm.getPackageArchiveInfo(
										path, PackageManager.GET_ACTIVITIES);
								if (info != null) {
									ApplicationInfo appInfo = info.applicationInfo;
									String packageName = appInfo.packageName; // 得到安装包名称
									// Throws NameNotFoundException if the package is not
									// installed. That jumps to the catch and also skips the file
									// deletion.
									ApplicationInfo ai = pm
											.getApplicationInfo(packageName, 0);
									String appName = (String) pm
											.getApplicationLabel(ai);
									String version = info.versionName;
									String versionCode = String
											.valueOf(info.versionCode);
									mDialog.get().saveAppInfo(appName,
											version, versionCode, packageName);
								}
								// 删除文件
								if (mDialog.get().mIsDelFile) {
									FileUtil.deleteAllFile(new File(path));
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}

						}
					}).start();

					break;
				case INSTALL_FAIL:
					if (mDialog.get().hint != null) {
						mDialog.get().hint
								.setText(mDialog.get().mContext
										.getResources().getText(
												R.string.install_fail));
					}
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(1000);
								mDialog.get().dismiss();

							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						}
					}).start();
					break;
				}
			}
		}
	}

	// AppManagerService.CallBackInstallApp 回调
	@Override
	public void onStart(AppManagerService.InstallType type) {
		// Both install types are accepted with no action taken.
		if(type==AppManagerService.InstallType.SYSTEM){
			
		}
	}
	@Override
	public void onSuccess() {
		// Carries the file path so the handler can read the archive's package info.
		Message msg = new Message();
		msg.obj= mFilePath;
		msg.what = INSTALL_SUC;
		mHandler.sendMessage(msg);
		
	}
	@Override
	public void onFail(AppManagerService.InstallFailType type) {
		mHandler.sendEmptyMessage(INSTALL_FAIL);
	}

	// 主动发一次消息给Handler
	public void sendFirstMsg() {
		mHandler.sendEmptyMessage(INSTALL_START);
	}
}
