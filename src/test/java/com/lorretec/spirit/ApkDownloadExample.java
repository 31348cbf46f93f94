/*
 * Attaches a println to each of the download manager's four listeners, then queues one APK prompt
 * through the single manager that getInstance returns.
 */
package com.lorretec.spirit;

import android.content.Context;

import java.io.File;

/**
 * The APK download prompt as a caller uses it (nothing in the program does): its four listeners
 * print what they get, then addMsg shows the prompt for one APK. The download starts when the user
 * clicks the prompt's 立即下载 (btn_rightnow); the file is saved as <cache dir>/app.apk.
 */
public class ApkDownloadExample {

	public static void run(Context context, String apkUrl) {
		ApkDownloadManager manager = ApkDownloadManager.getInstance(context);
		manager.setDownLoadCompleteListener1(new ApkDownloadManager.DownLoadCompleteListener1() {
			@Override
			public void onComplete(ApkDownloadModel bean) {
				// The model's path carries no extension, and the saved file is that path plus
				// .apk, so the message appends it.
				System.out.println("spirit complete " + bean.getmFilePath() + ".apk");
			}
		});
		manager.setDownLoadErrorListener1(new ApkDownloadManager.DownLoadErrorListener1() {
			@Override
			public void onError(boolean isCancel) {
				System.out.println("spirit error cancelled=" + isCancel);
			}
		});
		manager.setDownLoadCancelListener1(new ApkDownloadManager.DownLoadCancelListener1() {
			@Override
			public void onCancel(ApkDownloadModel bean) {
				System.out.println("spirit cancel " + bean);
			}
		});
		manager.setDownLoadCloseListener1(new ApkDownloadManager.DownLoadCloseListener1() {
			@Override
			public void onCloseDownload() {
				System.out.println("spirit close");
			}
		});
		ApkDownloadModel model = new ApkDownloadModel();
		model.setmDownloadUrl(apkUrl);
		model.setmApkName("app");
		// The path is the cache directory plus app, without .apk; the download adds the extension.
		model.setmFilePath(new File(context.getCacheDir(), "app").getPath());
		model.setmMsg("发现新版本，是否立即下载？");
		manager.addMsg(model);
	}
}
