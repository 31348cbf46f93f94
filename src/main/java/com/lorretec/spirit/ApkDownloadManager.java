/*
 * Process-wide coordinator between ApkDownLoadDialog and HttpDownLoadManager. addMsg stores the
 * download description and shows the offer dialog. When the user chooses to download, the manager
 * starts the HTTP download using the model's URL and path. Progress, completion, error, cancel and
 * close events are passed on to the listeners registered through the set...1 methods. Dialog
 * updates that arrive through mHandler run on the main looper, whichever thread posted them.
 */
package com.lorretec.spirit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class ApkDownloadManager {

    private static final String TAG = "ApkDownloadManager";
    private static ApkDownloadManager mSelf = null;
    private static Context mContext;
    private ApkDownLoadDialog mDialog;
    private HttpDownLoadManager mHttpDownloadManager;
    private DownLoadCompleteListener1 mDownLoadCompleteListener = null;
    private DownLoadErrorListener1 mDownLoadErrorListener = null;
    private DownLoadCancelListener1 mDownLoadCancelListener = null;
    private DownLoadCloseListener1 mDownLoadCloseListener = null;
    private String mApkSuffix = ".apk";
    ApkDownloadModel mbean;
    public ApkDownLoadDialog getmDialog() {
        return mDialog;
    }

    public void setmDialog(ApkDownLoadDialog mDialog) {
        this.mDialog = mDialog;
    }

    /**
     * Only the first context is kept, because the dialog is built from it; contexts passed on
     * later calls are ignored.
     */
    public static synchronized ApkDownloadManager getInstance(Context context) {
        if (mSelf == null) {
            mContext = context;
            mSelf = new ApkDownloadManager(context);
        }
        return mSelf;
    }

    private static final int MSG_UPDATE_PROCESS = -1;
    private static final int MSG_SHOW_DIALOG = -2;
    private static final int MSG_HIDE_DIALOG = -3;

    /**
     * Dialog views are changed only in handleMessage, on the main thread. The negative message
     * codes identify the three kinds of request.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_PROCESS:
                    // The percentage arrives boxed in msg.obj, as posted by the progress listener
                    // below.
                    int progress = (Integer) msg.obj;
                    mDialog.update(progress);
                    break;
                case MSG_SHOW_DIALOG:
                    mDialog.showDialog();
                    break;
                case MSG_HIDE_DIALOG:
                    mDialog.hideDialog();
                    break;
                default:
                    break;
            }
        }
    };


    private ApkDownloadManager(Context context) {
        mContext = context;
        mDialog = new ApkDownLoadDialog(context);
        init();
        // The dialog has not been shown yet at this point, so this call does not change anything.
        mDialog.hideDialog();
    }

    private void init() {
        mDialog.setOnCancelDownloadListener(new ApkDownLoadDialog.onCancelDownloadListener() {

            @Override
            public void cancelDownload() {
                Log.i(TAG, "cancelDownload");
                // The HTTP download is stopped before the outer listener hears about the cancel,
                // and that listener gets null instead of the model.
                mHttpDownloadManager.cancelCurDownload();
                mDownLoadCancelListener.onCancel(null);
            }
        });
        mDialog.setOnDownloadListener(new ApkDownLoadDialog.onDownloadListener() {

            @Override
            public void startDownload() {
                // Uses the model stored by the most recent addMsg, so addMsg must run before the
                // user can press download.
                mHttpDownloadManager.startDownLoadApk(
                        mbean.getmDownloadUrl(), mbean.getmFilePath(), mApkSuffix);
            }

        });
        mDialog.setOnCloseDownloadListener(new ApkDownLoadDialog.onCloseDownloadListener() {
            @Override
            public void closeDownload() {
                Log.i(TAG, "closeDownload");
                mDownLoadCloseListener.onCloseDownload();
            }
        });
        mHttpDownloadManager = new HttpDownLoadManager();
        mHttpDownloadManager
                .setDownLoadErrorListener(new HttpDownLoadManager.DownLoadErrorListener() {
                    @Override
                    public void onError(boolean isCancel) {
                        Log.i(TAG, "onError");
                        if (mDownLoadErrorListener != null) {
                            mDownLoadErrorListener.onError(isCancel);
                        }
                    }
                });
        mHttpDownloadManager
                .setDownLoadCompleteListener(new HttpDownLoadManager.DownLoadCompleteListener() {
                    @Override
                    public void onComplete(String filePath) {
                        Log.i(TAG, "onComplete");
                        if (mDownLoadCompleteListener != null) {
                            // The outer listener receives the stored model rather than the file
                            // path given by HttpDownLoadManager.
                            mDownLoadCompleteListener.onComplete(mbean);
                        }
                    }
                });
        mHttpDownloadManager
                .setDownLoadProgressListener(new HttpDownLoadManager.DownLoadProcessListener() {
                    @Override
                    public void onProcess(int count, int tatol) {
                        // Integer math: total is first reduced to one percent. For example, count
                        // 3000 and total 12000 give 12000 / 100 = 120, then 3000 / 120 = 25.
                        int pr = (int) (count / (tatol / 100));
                        // Dropping any queued but unhandled progress message keeps only the newest
                        // value waiting, so fast callbacks do not flood the main thread.
                        mHandler.removeMessages(MSG_UPDATE_PROCESS);
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_PROCESS, pr));
                    }
                });
    }

    public void addMsg(ApkDownloadModel bean) {
        mbean = bean;
        mDialog.showInitDialog(bean);
    }

    public void closeDialg() {
        mDialog.hideDialog();
    }

    public boolean isShow() {
        return mDialog.isShow();
    }


    public void showDialog() {
        // Posted through the handler rather than shown directly, so the dialog opens on the main
        // thread even when called from another thread.
        mHandler.sendEmptyMessageDelayed(MSG_SHOW_DIALOG, 0);
    }

    public void setDownLoadCompleteListener1(DownLoadCompleteListener1 l) {
        mDownLoadCompleteListener = l;
    }

    public void setDownLoadErrorListener1(DownLoadErrorListener1 l) {
        mDownLoadErrorListener = l;
    }

    public void setDownLoadCancelListener1(DownLoadCancelListener1 l) {
        mDownLoadCancelListener = l;
    }

    public void setDownLoadCloseListener1(DownLoadCloseListener1 l) {
        mDownLoadCloseListener = l;
    }

    public interface DownLoadStartListener1 {
        void onStartDownload(ApkDownloadModel bean);
    }

    public interface DownLoadCompleteListener1 {
        void onComplete(ApkDownloadModel bean);
    }

    public interface DownLoadCancelListener1 {
        void onCancel(ApkDownloadModel bean);
    }

    public interface DownLoadErrorListener1 {
        void onError(boolean isCancel);
    }

    public interface DownLoadCloseListener1 {
        void onCloseDownload();
    }
}
