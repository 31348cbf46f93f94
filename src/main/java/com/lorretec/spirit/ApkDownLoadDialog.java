/*
 * Drives a full-screen translucent system-alert dialog that offers an APK download and then shows
 * its progress. showInitDialog sets the offer state: the download, old-version and back buttons
 * are visible and the progress bar is hidden. Pressing the download button switches to the
 * downloading state, showing only the cancel button and the progress bar. Button presses are
 * passed to the three listener interfaces that the owner registers; update and setMsg change
 * progress and text while the dialog is open.
 */
package com.lorretec.spirit;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorretec.appstore.R;

public class ApkDownLoadDialog {

    onDownloadListener mOnDownloadListener;
    onCancelDownloadListener mOnCancelDownloadListener;
    onCloseDownloadListener mCloseDownloadListener;
    private Dialog dialog;
    private Button rightNowBtn, oldBtn, backBtn, cancelBtn;
    private ProgressBar mProgreeBar;
    private TextView showMsg;
    Context mContext;

    public void setOnDownloadListener(onDownloadListener l) {
        this.mOnDownloadListener = l;
    }

    public void setOnCancelDownloadListener(onCancelDownloadListener l) {
        this.mOnCancelDownloadListener = l;
    }

    public void setOnCloseDownloadListener(onCloseDownloadListener l) {
        this.mCloseDownloadListener = l;
    }

    public ApkDownLoadDialog(Context context) {
        this.mContext = context;
        // A translucent no-title theme lets the layout draw its own framed panel over the screen.
        // The system-alert type allows showing it from a non-activity context.
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setContentView(R.layout.dialog_download_apk);
        init();
    }

    private void init() {
        showMsg = (TextView) dialog.findViewById(R.id.tv_show);
        rightNowBtn = (Button) dialog.findViewById(R.id.btn_rightnow);
        oldBtn = (Button) dialog.findViewById(R.id.btn_old);
        backBtn = (Button) dialog.findViewById(R.id.btn_back);
        cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
        // The cancel button belongs to the downloading state only, so it starts hidden.
        cancelBtn.setVisibility(View.GONE);
        mProgreeBar = (ProgressBar) dialog.findViewById(R.id.pb_download_process);

        rightNowBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 开始下载
                if (mOnDownloadListener != null) {
                    mProgreeBar.setVisibility(View.VISIBLE);
                    mOnDownloadListener.startDownload();
                    rightNowBtn.setVisibility(View.GONE);
                    oldBtn.setVisibility(View.GONE);
                    backBtn.setVisibility(View.GONE);
                    cancelBtn.setVisibility(View.VISIBLE);
                    cancelBtn.requestFocus();
                    showMsg.setText(mContext.getResources().getString(R.string.down_msg));
                }
            }
        });
        // The old-version and cancel buttons both close the dialog, reset progress and report a
        // cancel. A cancel listener must be registered before either one is pressed.
        oldBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                mProgreeBar.setProgress(0);
                mOnCancelDownloadListener.cancelDownload();
            }
        });
        // Back reports a close, not a cancel, so the owner can tell the user leaving the offer
        // apart from an aborted download.
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                mProgreeBar.setProgress(0);
                mCloseDownloadListener.closeDownload();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                mProgreeBar.setProgress(0);
                mOnCancelDownloadListener.cancelDownload();
            }
        });
    }

    /**
     * Shows the dialog again without resetting buttons or progress, so an ongoing download's state
     * is kept.
     */
    public void showDialog() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Resets everything to the offer state, but only when the dialog is hidden; calling it while
     * showing changes neither the message nor the buttons.
     */
    public void showInitDialog(ApkDownloadModel mApkDownloadModel) {
        if (!dialog.isShowing()) {
            mProgreeBar.setProgress(0);
            dialog.show();
            rightNowBtn.setVisibility(View.VISIBLE);
            oldBtn.setVisibility(View.VISIBLE);
            backBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.GONE);
            mProgreeBar.setVisibility(View.GONE);
            showMsg.setText(mApkDownloadModel.getmMsg());
            rightNowBtn.requestFocus();
        }
    }

    public void hideDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Leaves the old-version button visible, so the user still has one way out.
     */
    public void hideButton() {
        if (dialog.isShowing()) {
            rightNowBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);
            backBtn.setVisibility(View.GONE);
        }
    }

    public boolean isShow() {
        return dialog.isShowing();
    }

    /**
     * The value is passed straight to the ProgressBar and interpreted against its max.
     */
    public void update(int progress) {
        mProgreeBar.setProgress(progress);
    }

    public void setMsg(String msg) {
        showMsg.setText(msg);
    }

    public interface onDownloadListener {
        void startDownload();
    }


    public interface onCloseDownloadListener {
        void closeDownload();
    }

    public interface onCancelDownloadListener {
        void cancelDownload();
    }
}
