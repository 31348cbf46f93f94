/*
 * Drives the views of one app's detail screen from install, download and update state for a single
 * package. The caller builds it through Builder with whichever views the layout has, and most
 * setters skip a view that was not supplied. State arrives three ways: an AppStatus mapped by
 * getButtonStatus onto AppStatusEnum and applied by updateButtonStatus, broadcasts caught by
 * mDownloadOrInstallReceiver, and calls into mDownloadCallback from the download service, which
 * post their view work to the UI thread. The install/pause button's tag records the current state,
 * and onLoading reads it back. registerReceiver and registerCallback each need their matching
 * unregister call, and mContext must be an AppDetailActivity for the callbacks and the
 * uninstall-success path.
 */
package com.lorretec.appstore.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.activity.AppDetailActivity;
import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.bean.AppStatus;
import com.lorretec.appstore.constants.Constant;
import com.lorretec.appstore.download.aidl.AppDownInfo;
import com.lorretec.appstore.download.aidl.IDownloadCallback;
import com.lorretec.appstore.utils.CommonUtil;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.utils.StringUtils;
import com.lorretec.appstore.utils.ToastUtil;
import com.lorretec.appstore.download.aidl.utils.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;

/**
 * Keeps direct references to the views handed to its Builder, so one instance serves exactly one
 * detail screen and one package; button visibility, enabled flags and tags carry the screen state
 * between calls.
 */
public class AppDetailViewHelper {

    private static final String TAG = "AppDetailViewHelper";
    /**
     * Used only by setAppLogoImage, which does not check it for null, so a Builder given a null
     * loader fails there.
     */
    private final ImageLoader mImageLoader;
    /**
     * Every broadcast and callback is compared against this before acting; it is also the key for
     * the download map lookup in initDownloadProgress and for callback registration.
     */
    private final String mAppPackageName;
    /**
     * Used for resources and receiver registration, and cast to AppDetailActivity in the callbacks
     * and the uninstall-success branch, so it must be that activity whenever those paths run.
     */
    private Context mContext;
    private final TextView mAppIntroduceTV;

    private final ImageView mAppLogoImageView;

    private final TextView mAppNameTextView;

    private final ProgressBar mWaitingProgressBar;

    private final TextView mAppSizeTV;
    private final TextView mAppVersionTV;

    private final TextView mAppDeveloperTV;

    /**
     * Filled from Builder.installOrPauseAppBtn; updateButtonStatus stores a string code ("1", "3"
     * or "4") in its tag, and onLoading tests that tag for "4".
     */
    private final Button mPauseAppBtn;

    /**
     * Filled from Builder.openOrUpdateAppBtn; this one button reads either run or update, and its
     * tag holds the matching AppStatusEnum constant.
     */
    private final Button mOpenAppBtn;

    private final Button mUninstallAppBtn;

    private AnimationDrawable mAnimationDrawable;
    
    /**
     * Download progress bar driven on a 0–100 scale; setWaitingProgress hides it whichever way it
     * turns the spinner.
     */
    private final MyProgressBar2 mProgressBar;
    private final ImageView mStatusMarkingImageView;
    
    /**
     * Support panels; setAppSupportType only ever makes these visible.
     */
    private final LinearLayout mHandControl;
    private final LinearLayout mPhoneControl;
    private final LinearLayout mRemoteControl;
    
    private final com.lorretec.appstore.view.twowaygridview.ScaleViewPanel mUninstallScal;
    
    /**
     * Copies each Builder field across; any view never set on the Builder stays null here and the
     * methods below skip it.
     */
    private AppDetailViewHelper(Builder builder){
        this.mContext = builder.mContext;
        this.mImageLoader = builder.mImageLoader;
        this.mAppIntroduceTV = builder.mAppIntroduceTV;
        this.mAppLogoImageView = builder.mAppLogoImageView;
        this.mAppNameTextView = builder.mAppNameTextView;
        this.mAppSizeTV = builder.mAppSizeTV;
        this.mAppVersionTV = builder.mAppVersionTV;
        this.mAppDeveloperTV = builder.mAppDeveloper;
        this.mPauseAppBtn = builder.mInstallOrPauseAppBtn;
        this.mOpenAppBtn = builder.mOpenOrUpdateAppBtn;
        this.mUninstallScal = builder.mUninstallScal;
        this.mUninstallAppBtn = builder.mUninstallAppBtn;
        this.mProgressBar = builder.mProgressBar;
        this.mAppPackageName = builder.mAppPackageName;
        this.mWaitingProgressBar = builder.mWaitingProgressBar;
        this.mStatusMarkingImageView = builder.mStatusMarkingImageView;
        this.mHandControl = builder.mHandControl;
        this.mPhoneControl = builder.mPhoneControl;
        this.mRemoteControl = builder.mRemoteControl;
    }
    
    /**
     * True when the view is missing or the format string is null or empty.
     */
    public static boolean isNull(View view,String formatStr){
        return (isNull(view) || TextUtils.isEmpty(formatStr) );
    }
    
    public static boolean isNull(View view){
        return view == null;
    }
    
    /**
     * 设置详情中应用名称
     * @param name
     */
    public void setAppName(String name){
        if(isNull(mAppNameTextView)){
            ILog.e("AppStore", "setAppName fail because mAppNameTextView is null");
            return;
        }
        mAppNameTextView.setText(name);        
        ILog.d("AppStore", "setAppName success"); 
    }
    
    /**
     * 设置应用logo图标
     * @param logoBitmap
     */
    public void setAppLogo(Bitmap logoBitmap,int defaultRes){
        // Both branches replace the image, falling back to defaultRes when no bitmap is given.
        if(isNull(mAppLogoImageView)){
            ILog.e("AppStore", "setAppLogo fail because mAppLogoImageView is null");
            return;
        }
        if(logoBitmap == null){
            ILog.e("AppStore", "setAppLogo logoBitmap is null");
            mAppLogoImageView.setImageResource(defaultRes);
        } else {
            mAppLogoImageView.setImageBitmap(logoBitmap);
        }
        ILog.d("AppStore", "setAppLogo success");     
    }
    
    /**
     * Shows defaultRes when needShow is true, otherwise collapses the view with GONE; defaultRes
     * is ignored on the hide path, which is why callers pass 0 there.
     */
    private void setStatusMarking(boolean needShow,int defaultRes){
        if(isNull(mStatusMarkingImageView)){
            return;
        }
        if(needShow){
            mStatusMarkingImageView.setVisibility(View.VISIBLE);
            mStatusMarkingImageView.setImageResource(defaultRes);
        }else{
            mStatusMarkingImageView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示应用的状态标记（可更新 / 已安装）
     * 
     * @param appStatus
     */
    public void setStatusMarking(AppStatus appStatus) {
        // A null status leaves the badge as it was.
        if (appStatus == null) {
            return;
        }
        // The update code is checked first, so an installed app with an update shows the update
        // badge; example: install "2" with update "2" gives app_update, install "2" with update
        // "1" gives installed.
        if ("2".equals(appStatus.getUpdateStatus())) {
            setStatusMarking(true, R.drawable.app_update);
        } else if ("2".equals(appStatus.getInstallStatus())) {
            setStatusMarking(true, R.drawable.installed);
        } else {
            setStatusMarking(false, 0);
        }
    }
    
    /**
     * Maps one AppStatusEnum onto the open, uninstall and install/pause buttons, the uninstall
     * panel, the progress bar, the spinner and the badge. Each case sets only what it names, so
     * anything it skips keeps what an earlier call left. Null is logged and changes nothing. It
     * touches views, so callers off the UI thread wrap it in runOnUiThread, as the callbacks do.
     */
    public void updateButtonStatus(AppStatusEnum status){
        if(status == null){
            ILog.e("AppStore", "updateButtonStatus Error status == null");
        }else{
            switch(status){
                // Installed and up to date: the open button reads run and takes focus, the
                // uninstall controls appear, the install/pause button and progress bar hide, and
                // the badge shows installed.
                case APP_CAN_OPEN_NO_UPDATE:
                    if(!isNull(mOpenAppBtn)){
                        mOpenAppBtn.setVisibility(View.VISIBLE);
                        mOpenAppBtn.setFocusable(true);
                        mOpenAppBtn.requestFocus();
                        mOpenAppBtn.setEnabled(true);
                        mOpenAppBtn.setText(mContext.getResources().getString(
                                R.string.app_run));
                        // The tag tells a later reader which of the two texts this shared button
                        // currently shows.
                        mOpenAppBtn.setTag(AppStatusEnum.APP_CAN_OPEN_NO_UPDATE);
                    }
                    if(!isNull(mUninstallAppBtn)){
                        mUninstallAppBtn.setVisibility(View.VISIBLE);
                        mUninstallAppBtn.setFocusable(true);
                        mUninstallAppBtn.setEnabled(true);
                    }
                    if(!isNull(mUninstallScal)){
                        mUninstallScal.setVisibility(View.VISIBLE);
                        mUninstallScal.setFocusable(true);
                    }
                    if(!isNull(mPauseAppBtn)){
                        mPauseAppBtn.setVisibility(View.GONE);
                    }
                    if(!isNull(mProgressBar)){
                        mProgressBar.setVisibility(View.GONE);
                    }
                    // setWaitingProgress returns early without a spinner view, so the progress bar
                    // is hidden through it only when a spinner was supplied; the explicit hide
                    // above covers the other case.
                    setWaitingProgress(false);
                    setStatusMarking(true, R.drawable.installed);
                    break;
                // Installed with an update: the same button reads update and carries
                // APP_CAN_UPDATE as its tag; the progress bar is hidden only through
                // setWaitingProgress, so only when a spinner view exists.
                case APP_CAN_UPDATE:
                    if(!isNull(mPauseAppBtn)){
                        mPauseAppBtn.setVisibility(View.GONE);
                    }
                    if(!isNull(mOpenAppBtn)){
                        mOpenAppBtn.setVisibility(View.VISIBLE);
                        mOpenAppBtn.setFocusable(true);
                        mOpenAppBtn.setEnabled(true);
                        mOpenAppBtn.setEnabled(true);
                        mOpenAppBtn.setText(mContext.getResources().getString(
                                R.string.soft_update_updatebtn));
                        mOpenAppBtn.setTag(AppStatusEnum.APP_CAN_UPDATE);
                        mOpenAppBtn.requestFocus();
                    }
                    if(!isNull(mUninstallAppBtn)){
                        mUninstallAppBtn.setVisibility(View.VISIBLE);
                        mUninstallAppBtn.setFocusable(true);
                        mUninstallAppBtn.setEnabled(true);
                    }
                    setWaitingProgress(false);
                    setStatusMarking(true, R.drawable.app_update);
                    break;
                // This case, and APP_IS_WAITING_DOWNLOAD below, show mProgressBar when it is set.
                case APP_IS_DOWNLOAGING:
                    if(!isNull(mOpenAppBtn)){
                        mOpenAppBtn.setVisibility(View.GONE);
                    }
                    if(!isNull(mUninstallAppBtn)){
                        mUninstallAppBtn.setVisibility(View.GONE);
                    }
                    if(!isNull(mPauseAppBtn)){
                        mPauseAppBtn.setVisibility(View.VISIBLE);
                        mPauseAppBtn.setFocusable(true);
                        mPauseAppBtn.requestFocus();
                        mPauseAppBtn.setEnabled(true);
                        mPauseAppBtn.setText(mContext.getResources().getString(
                                R.string.dl_pb_bt_pause));
                        mPauseAppBtn.setTag("3");
                    }
                    if(!isNull(mProgressBar)){
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    break;
                // Queued download: the button is shown but disabled with the waiting text and tag
                // "4"; onLoading moves it to APP_IS_DOWNLOAGING on the first progress update.
                case APP_IS_WAITING_DOWNLOAD:
                    if(!isNull(mOpenAppBtn)){
                        mOpenAppBtn.setVisibility(View.GONE);
                    }
                    if(!isNull(mUninstallAppBtn)){
                        mUninstallAppBtn.setVisibility(View.GONE);
                    }
                    if(!isNull(mPauseAppBtn)){
                        mPauseAppBtn.setVisibility(View.VISIBLE);
                        mPauseAppBtn.setFocusable(true);
                        mPauseAppBtn.requestFocus();
                        mPauseAppBtn.setEnabled(false);
                        mPauseAppBtn.setText(mContext.getResources().getString(
                                R.string.app_wait_download));
                        mPauseAppBtn.setTag("4");
                    }
                    if(!isNull(mProgressBar)){
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    break;
                // Not installed and nothing queued: the button reads install with tag "1"; the
                // progress bar and spinner keep their earlier state.
                case APP_NOT_INSTALL:
                    if(!isNull(mOpenAppBtn)){
                        mOpenAppBtn.setVisibility(View.GONE); 
                    }
                    if(!isNull(mUninstallAppBtn)){
                        mUninstallAppBtn.setVisibility(View.GONE); 
                    }
                    if(!isNull(mPauseAppBtn)){
                        mPauseAppBtn.setVisibility(View.VISIBLE);
                        mPauseAppBtn.setFocusable(true);
                        mPauseAppBtn.requestFocus();
                        mPauseAppBtn.setEnabled(true);
                        mPauseAppBtn.setText(mContext.getResources().getString(
                                R.string.app_info_setup));
                        mPauseAppBtn.setTag("1");
                    }
                    // Runs off the UI thread, passing the package name and mDownloadCallback to
                    // Tools.reWakeUpProcess; the thread is not kept, so each call with this status
                    // starts a new one.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            Tools.reWakeUpProcess(mContext, mAppPackageName,
                                    mDownloadCallback);
                        }
                    }).start();
                    break;
                // Downloaded but not installed: same text and tag "1" as APP_NOT_INSTALL, and the
                // spinner hides.
                case APP_IS_DOWNLOAD_FINISH:
                    if(!isNull(mOpenAppBtn)){
                        mOpenAppBtn.setVisibility(View.GONE);
                    }
                    if(!isNull(mUninstallAppBtn)){
                        mUninstallAppBtn.setVisibility(View.GONE);
                    }
                    if(!isNull(mPauseAppBtn)){
                        mPauseAppBtn.setVisibility(View.VISIBLE);
                        mPauseAppBtn.setFocusable(true);
                        mPauseAppBtn.requestFocus();
                        mPauseAppBtn.setEnabled(true);
                        mPauseAppBtn.setText(mContext.getResources().getString(
                                R.string.app_info_setup));
                        mPauseAppBtn.setTag("1");
                    }
                    setWaitingProgress(false);
                    break;
                // Installing: the button is disabled with the installing text and tag "3", the
                // progress bar hides, and the spinner shows.
                case APP_IS_INSTALLING:
                    if(!isNull(mOpenAppBtn)){
                        mOpenAppBtn.setVisibility(View.GONE);
                    }
                    if(!isNull(mUninstallAppBtn)){
                        mUninstallAppBtn.setVisibility(View.GONE);
                    }
                    if(!isNull(mProgressBar)){
                        mProgressBar.setVisibility(View.GONE);
                    }
                    if(!isNull(mPauseAppBtn)){
                        mPauseAppBtn.setVisibility(View.VISIBLE);
                        mPauseAppBtn.setFocusable(true);
                        mPauseAppBtn.requestFocus();
                        mPauseAppBtn.setEnabled(false);
                        mPauseAppBtn.setText(mContext.getResources().getString(
                                R.string.special_installing));
                        // Tag "3" is also used by APP_IS_DOWNLOAGING, so the tag alone does not
                        // tell these two states apart.
                        mPauseAppBtn.setTag("3");
                    }
                    setWaitingProgress(true);
                    break;
                // Uninstalling: like installing but with the uninstalling text; no tag is set, so
                // the tag keeps whatever the previous state stored.
                case APP_IS_UNINSTALLING:
                    if(!isNull(mOpenAppBtn)){
                        mOpenAppBtn.setVisibility(View.GONE);
                    }
                    if(!isNull(mUninstallAppBtn)){
                        mUninstallAppBtn.setVisibility(View.GONE);
                    }
                    if(!isNull(mProgressBar)){
                        mProgressBar.setVisibility(View.GONE);
                    }
                    if (!isNull(mPauseAppBtn)) {
                        mPauseAppBtn.setVisibility(View.VISIBLE);
                        mPauseAppBtn.setFocusable(true);
                        mPauseAppBtn.requestFocus();
                        mPauseAppBtn.setEnabled(false);
                        mPauseAppBtn.setText(mContext.getResources().getString(
                                R.string.special_uninstalling));
                    }
                    setWaitingProgress(true);
                    break;
                // Paused: the button is enabled with the continue text and tag "1"; the progress
                // bar keeps its last visibility and value.
                case APP_IS_PAUSE_DOWNLOAD:
                    if(!isNull(mOpenAppBtn)){
                        mOpenAppBtn.setVisibility(View.GONE);
                    }
                    if(!isNull(mUninstallAppBtn)){
                        mUninstallAppBtn.setVisibility(View.GONE);
                    }
                    if(!isNull(mPauseAppBtn)){
                        mPauseAppBtn.setVisibility(View.VISIBLE);
                        mPauseAppBtn.setFocusable(true);
                        mPauseAppBtn.setEnabled(true);
                        mPauseAppBtn.requestFocus();
                        mPauseAppBtn.setText(mContext.getResources().getString(
                                R.string.continue_download));
                        mPauseAppBtn.setTag("1");
                    }
                    break;
                // Waiting to install: the tag "4" matches the queued-download tag, so a progress
                // update arriving in this state also switches to APP_IS_DOWNLOAGING in onLoading.
                case APP_IS_WAITING_INSTALL:
                    if(!isNull(mOpenAppBtn)){
                        mOpenAppBtn.setVisibility(View.GONE);
                    }
                    if(!isNull(mUninstallAppBtn)){
                        mUninstallAppBtn.setVisibility(View.GONE);
                    }
                    if(!isNull(mPauseAppBtn)){
                        mPauseAppBtn.setVisibility(View.VISIBLE);
                        mPauseAppBtn.setFocusable(true);
                        mPauseAppBtn.requestFocus();
                        // The enabled state is not changed here. The button stays enabled or
                        // disabled as the previous status left it.
                        mPauseAppBtn.setText(mContext.getResources().getString(
                                R.string.app_update_install_tip));
                        mPauseAppBtn.setTag("4");
                    }
                    break;
                // Download failed: the button is enabled with the failure text and tag "1"; the
                // progress bar and spinner are left untouched.
                case APP_IS_DOWNLOAD_FAIL:
                    if(!isNull(mOpenAppBtn)){
                        mOpenAppBtn.setVisibility(View.GONE);
                    }
                    if(!isNull(mUninstallAppBtn)){
                        mUninstallAppBtn.setVisibility(View.GONE);
                    }
                    if(!isNull(mPauseAppBtn)){
                        mPauseAppBtn.setVisibility(View.VISIBLE);
                        mPauseAppBtn.setFocusable(true);
                        mPauseAppBtn.requestFocus();
                        mPauseAppBtn.setEnabled(true);
                        mPauseAppBtn.setText(mContext.getResources().getString(
                                R.string.download_failed));
                        mPauseAppBtn.setTag("1");
                    }
                    break;
                // Install failed: the button reads install again with tag "1", and the spinner
                // hides.
                case APP_INSTALLI_FAIL:
                    if(!isNull(mOpenAppBtn)){
                        mOpenAppBtn.setVisibility(View.GONE);
                    }
                    if(!isNull(mUninstallAppBtn)){
                        mUninstallAppBtn.setVisibility(View.GONE);
                    }
                    if(!isNull(mPauseAppBtn)){
                        mPauseAppBtn.setVisibility(View.VISIBLE);
                        mPauseAppBtn.setFocusable(true);
                        mPauseAppBtn.requestFocus();
                        mPauseAppBtn.setEnabled(true);
                        mPauseAppBtn.setText(mContext.getResources().getString(
                                R.string.app_info_setup));
                        mPauseAppBtn.setTag("1");
                    }
                    setWaitingProgress(false);
                    break;
                // Every AppStatusEnum constant has its own case above, so this branch does nothing
                // for the current set of values.
                default:
                    break;
            }
        }
        
    }
    
    /**
     * Always applies the mapped state; a null or unrecognised AppStatus maps to null, which
     * updateButtonStatus only logs.
     */
    public void updateButtonStatusIfNeed(AppStatus appStatus){
        
        AppStatusEnum status = getButtonStatus(appStatus);
        updateButtonStatus(status);
    }
    
    /**
     * 初始化进度条进度
     */
    public void initDownloadProgress(AppStatus appStatus){
        // Runs only when a progress bar exists, the download service is bound and the download
        // status is "3"; once the first two checks pass, appStatus is dereferenced and must not be
        // null.
        if (mProgressBar != null && AppStoreApplication.mDlService != null
                && "3".equals(appStatus
                        .getDownloadStatus())) {
            try {
                // Looks this package up in the service's download map; a missing entry leaves the
                // bar as it was.
                AppDownInfo info = (AppDownInfo)
                        AppStoreApplication.mDlService.getAllDownloadMap().get(mAppPackageName);
                
                if (info != null) {
                    // The percentage arrives as a string and must parse as an int, since parseInt
                    // throws NumberFormatException for other text and only RemoteException is
                    // caught below.
                    String per = info.getPercentage();
                    if (!TextUtils.isEmpty(per)) {
                        if (mProgressBar.getVisibility() != View.VISIBLE) {
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                        mProgressBar.setMax(100);
                        ILog.i("AppStore", "onLoading");

                        int per1 = Integer.parseInt(per);
                        // At 0 percent the file at the entry's local path is deleted before the
                        // bar is set; example: "0" deletes the file and sets progress 0, while
                        // "37" keeps it and sets 37.
                        if (per1 == 0) {
                            // 进度为0时删除本地残留的安装包
                            File file = new File(info.getLocalPath());
                            if (file.exists()) {
                                file.delete();
                            }
                        }

                        mProgressBar.setProgress(Integer.parseInt(per));
                    }
                }

            } catch (RemoteException e) {
                e.printStackTrace();

            }
        }
    }
    
    /**
     * Picks one AppStatusEnum from the install code first, then the download code, then the update
     * code. Example: install "2", download "3" gives APP_IS_PAUSE_DOWNLOAD even when an update
     * exists; install "2", download "2", update "2" gives APP_CAN_UPDATE.
     */
    private AppStatusEnum getButtonStatus(AppStatus appStatus){
        AppStatusEnum ase = null;
        if (appStatus == null) {
            ILog.e("AppStore", "getButtonStatus Error mAppInfoEntity == null");            
        }
        // 1. 未安装（下载状态：1 下载中，3 暂停，4 等待下载，2 下载完成）
        else if ("1".equals(appStatus
                .getInstallStatus())) {
            if ("1".equals(appStatus
                    .getDownloadStatus())) {
                ILog.d("AppStore", "getButtonStatus APP_IS_DOWNLOAGING");
                ase = AppStatusEnum.APP_IS_DOWNLOAGING;
            } else if ("3".equals(appStatus
                    .getDownloadStatus())){
                ILog.d("AppStore", "getButtonStatus APP_IS_PAUSE_DOWNLOAD");
                ase = AppStatusEnum.APP_IS_PAUSE_DOWNLOAD;
            } else if ("4".equals(appStatus
                    .getDownloadStatus())){
                ILog.d("AppStore", "getButtonStatus APP_IS_WAITING_DOWNLOAD");
                ase = AppStatusEnum.APP_IS_WAITING_DOWNLOAD;
            }else if ("2".equals(appStatus
                    .getDownloadStatus())) {
                ILog.d("AppStore", "getButtonStatus APP_IS_DOWNLOAD_FINISH");
                ase = AppStatusEnum.APP_IS_DOWNLOAD_FINISH;
            }
            else {
                // Any other download code, null included, lands here; example: install "1",
                // download "5" gives APP_NOT_INSTALL.
                ILog.d("AppStore", "getButtonStatus APP_NOT_INSTALL");
                ase = AppStatusEnum.APP_NOT_INSTALL;
            }
        // 2. 已安装：可更新则显示更新按钮，否则可打开
        } else if ("2"
                .equals(appStatus.getInstallStatus())) {
            // For an installed app a download code of "1", "3" or "4" wins over the update code,
            // so the update state appears only when none of those three is set.
            if ("1".equals(appStatus
                    .getDownloadStatus())) {
                ILog.d("AppStore", "getButtonStatus APP_IS_DOWNLOAGING");
                ase = AppStatusEnum.APP_IS_DOWNLOAGING;
            }else if ("3".equals(appStatus
                    .getDownloadStatus())){
                ILog.d("AppStore", "getButtonStatus APP_IS_PAUSE_DOWNLOAD");
                ase = AppStatusEnum.APP_IS_PAUSE_DOWNLOAD;
            }else if ("4".equals(appStatus
                    .getDownloadStatus())){
                ILog.d("AppStore", "getButtonStatus APP_IS_WAITING_DOWNLOAD");
                ase = AppStatusEnum.APP_IS_WAITING_DOWNLOAD;
            } else if ("2".equals(appStatus
                        .getUpdateStatus())) {
                    ILog.d("AppStore", "getButtonStatus APP_CAN_UPDATE");
                    ase = AppStatusEnum.APP_CAN_UPDATE;
            } else if("1".equals(appStatus
                    .getUpdateStatus())){
                ILog.d("AppStore", "getButtonStatus APP_CAN_OPEN");
                ase = AppStatusEnum.APP_CAN_OPEN_NO_UPDATE;
            }else{
                // Any update code other than "1" or "2", null included, is treated as openable
                // too.
                ILog.d("AppStore", "getButtonStatus APP_CAN_OPEN");
                ase = AppStatusEnum.APP_CAN_OPEN_NO_UPDATE;
            } 
            
        } 
        else if("3".equals(appStatus.getInstallStatus())) { 
            // Install codes "3" and "4" ignore the download and update codes.
            ILog.d("AppStore", "getButtonStatus APP_IS_INSTALLING");
            ase = AppStatusEnum.APP_IS_INSTALLING;
        } else if("4".equals(appStatus.getInstallStatus())){
            ILog.d("AppStore", "getButtonStatus APP_IS_WAITING_INSTALL");
            ase = AppStatusEnum.APP_IS_WAITING_INSTALL;
        }
        else {
            // Any other install code, null included, returns null.
            ILog.d("AppStore", "getButtonStatus Error return null");
        }
        return ase;
    }
    
    /**
     * optMode works as a bit set: 1 shows the phone panel, 2 the remote panel and 4 the hand
     * panel, so 3, 5, 6 and 7 show their sums; example: 6 = 2 + 4 shows remote and hand. Zero,
     * negatives and values above 7 show nothing. Panels are never hidden here, so one shown by an
     * earlier call stays visible.
     */
    public void setAppSupportType(int optMode) {
        switch (optMode) {
            case 0:
               break;
            case 1:
                updateAppSupportType(AppSupportTypeEnum.APP_SUPPORT_PHONE);
                break;
            case 2:
                updateAppSupportType(AppSupportTypeEnum.APP_SUPPORT_REMOTE);
                break;
            case 3:
                updateAppSupportType(AppSupportTypeEnum.APP_SUPPORT_PHONE);
                updateAppSupportType(AppSupportTypeEnum.APP_SUPPORT_REMOTE);
                break;
            case 4:
                updateAppSupportType(AppSupportTypeEnum.APP_SUPPORT_HAND);
                break;                
            case 5:
                updateAppSupportType(AppSupportTypeEnum.APP_SUPPORT_PHONE);
                updateAppSupportType(AppSupportTypeEnum.APP_SUPPORT_HAND);
                break;                    
            case 6:
                updateAppSupportType(AppSupportTypeEnum.APP_SUPPORT_REMOTE);
                updateAppSupportType(AppSupportTypeEnum.APP_SUPPORT_HAND);
                break;
            case 7:
                updateAppSupportType(AppSupportTypeEnum.APP_SUPPORT_PHONE);
                updateAppSupportType(AppSupportTypeEnum.APP_SUPPORT_REMOTE);
                updateAppSupportType(AppSupportTypeEnum.APP_SUPPORT_HAND);
                break;  
            default:
                break;

        }

    }
    
    /**
     * Makes one support panel visible when its view was supplied.
     */
    private void updateAppSupportType(AppSupportTypeEnum supportType) {
        switch (supportType) {
            case APP_SUPPORT_HAND:
                if(!isNull(mHandControl)){
                    mHandControl.setVisibility(View.VISIBLE);
                }
                break;
            case APP_SUPPORT_PHONE:
                if(!isNull(mPhoneControl)){
                    mPhoneControl.setVisibility(View.VISIBLE);
                }
                break;
            case APP_SUPPORT_REMOTE:
                if(!isNull(mRemoteControl)){
                    mRemoteControl.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * 设置应用开发商
     * @param appDeveloper
     */
    public void setAppDeveloper(String[] appDeveloper){
        // Needs both the view and mContext; otherwise it logs and returns.
        if(isNull(mAppDeveloperTV) || mContext == null){
            ILog.e("AppStore", "setAppDeveloper fail because mAppDeveloperTV  or mContext is null");
            return;
        }
        String downloadCountStrFormat = mContext.getResources().getString(
                R.string.format_company);
        // Each array element fills one placeholder of format_company in order; fewer elements than
        // placeholders makes String.format throw MissingFormatArgumentException.
        mAppDeveloperTV.setText(String.format(downloadCountStrFormat, (Object[])appDeveloper));
        ILog.d("AppStore", "setAppDownloadCount success");
    }
    
    
    /**
     * 设置应用大小介绍，如果系统空间不足，将字体显示成红色
     * @param appSize
     */
    public void setAppSize(String[] appSize){
        
        // appSize[0] is the app size and appSize[1] the free space, both decimal strings that
        // Long.parseLong must accept, each turned into display text by CommonUtil.getUnit; the
        // array needs at least two entries.
        if(isNull(mAppSizeTV) || mContext == null){
            ILog.e("AppStore", "setAppSize fail because mAppSizeTV  or mContext is null");
            return;
        }
        String appSizeStrFormat = mContext.getResources().getString(
                R.string.format_app_size);
        String appSizeStr = CommonUtil.getUnit(Long.parseLong(appSize[0]));
        String freeSizeStr = CommonUtil.getUnit(Long.parseLong(appSize[1]));        
        String sizeStr = String.format(appSizeStrFormat, (Object[])new String[]{appSizeStr,freeSizeStr});
        SpannableStringBuilder style = new SpannableStringBuilder(sizeStr);
        // Turns the text red when CommonUtil.compareSystemSize returns true for the free-space
        // value. The span starts at the label literal and ends after the first free-size text
        // found from that label on, so equal texts such as app "12M" and free "12M" still colour
        // the right one. The format must contain the label, or indexOf returns -1 and setSpan
        // throws.
        if(CommonUtil.compareSystemSize(Long.parseLong(appSize[1]))){
            style.setSpan(new ForegroundColorSpan(Color.RED),                     
                    sizeStr.indexOf("系统剩余空间"), sizeStr.indexOf(freeSizeStr, sizeStr.indexOf("系统剩余空间")) + freeSizeStr.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  

        }
        mAppSizeTV.setText(style);
        ILog.d("AppStore", "setAppSize success");
    }
    
    /**
     * 设置应用版本号
     * @param appVersion
     */
    public void setAppVersion(String appVersion){
        if(isNull(mAppVersionTV) || mContext == null){
            ILog.e("AppStore", "setAppVersion fail because mAppVersionTV  or mContext is null");
            return;
        }
        String appVersionStrFormat = mContext.getResources().getString(
                R.string.format_app_version);
        mAppVersionTV.setText(String.format(appVersionStrFormat, appVersion));
        ILog.d("AppStore", "setAppVersion success");        
    }
    
    /**
     * 设置应用介绍
     * @param appIntroduce
     */
    public void setAppIntroduce(String appIntroduce){
        
        if(isNull(mAppIntroduceTV) || mContext == null){
            ILog.e("AppStore", "setAppIntroduce fail because mAppIntroduceTV  or mContext is null");
            return;
        }
        String appIntroduceFormat = mContext.getResources().getString(
                R.string.format_app_introduce);
        // Null or empty text becomes "", so String.format does not print the word null.
        String contentDes = appIntroduce;
        if (TextUtils.isEmpty(appIntroduce)) {
            contentDes = "";
        }
        mAppIntroduceTV.setText(String.format(appIntroduceFormat, contentDes));
        ILog.d("AppStore", "setAppIntroduce success");
    }
    
    /**
     * 设置应用logo图标
     * @param url  图片路径
     */
    public void setAppLogoImage(String url){  
        
        if(isNull(mAppLogoImageView) || mContext == null){
            ILog.e("AppStore", "setAppLogoImage fail because mAppLogoImageView  or mContext is null");
            return;
        }        
        // Shows appinfo_loading_logo while loading and for an empty URI, caches in memory and on
        // disk, and decodes as RGB_565, which uses two bytes per pixel and has no alpha.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.appinfo_loading_logo)
                .showImageForEmptyUri(R.drawable.appinfo_loading_logo)
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        

        mImageLoader.displayImage(url, mAppLogoImageView, options,
                new ImageLoadingListener() {

                    // Sets the loading logo again at the start; the other three callbacks are
                    // empty.
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        ((ImageView) view)
                                .setImageResource(R.drawable.appinfo_loading_logo);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                            FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                            Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });        
    }
    
    /**
     * All actions are filtered to this app's package; network-cut switches the screen to
     * download-failed. msgId
     * values for uninstall: 255 start, 240 success, 241 failure. Success closes the screen, so
     * mContext must be an AppDetailActivity.
     */
    private BroadcastReceiver mDownloadOrInstallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String appPackName = intent.getStringExtra("AppPackName");
            // This action is checked before the general package test and compares with
            // TextUtils.equals, so here a missing package extra matches only when mAppPackageName
            // is also null.
            if (action.equals("com.galtedex.appstore.network.cut.action")) {
                if (TextUtils.equals(appPackName, mAppPackageName)) {
                    updateButtonStatus(AppStatusEnum.APP_IS_DOWNLOAD_FAIL);
                }
            } else if (!TextUtils.isEmpty(appPackName)
                    && appPackName.equals(mAppPackageName)) {
                if (action.equals("com.lorretec.appstore.uninstall.action")) {
                    int msgId = intent.getIntExtra("msgId", 0);
                    if (msgId == Constant.sMSG_UNINSTALL_START) {// 开始卸载
                        setWaitingProgress(true);
                        updateButtonStatus(AppStatusEnum.APP_IS_UNINSTALLING);
                    } else if (msgId == Constant.sMSG_UNINSTALL_SUCCESS) {// 卸载成功
                        setWaitingProgress(false);

                        ((AppDetailActivity) mContext).finish();
                    } else if (msgId == Constant.sMSG_UNINSTALL_FAIL) {// 卸载失败
                        // On failure only the spinner hides; the button keeps the uninstalling
                        // text and disabled state until another status update arrives.
                        setWaitingProgress(false);
                    }
                }
            }
        }
    };
    
    /**
     * 注册广播
     */
    public void registerReceiver(){
        IntentFilter downloadIntentFilter = new IntentFilter();
        downloadIntentFilter.addAction("com.galtedex.appstore.downloadprogress.action");
        downloadIntentFilter.addAction("com.lorretec.appstore.download.action");
        downloadIntentFilter.addAction("com.lorretec.appstore.install.action");
        downloadIntentFilter.addAction("com.lorretec.appstore.uninstall.action");
        downloadIntentFilter.addAction("com.lorretec.appstore.appscore.action");
        downloadIntentFilter.addAction("com.galtedex.appstore.network.cut.action");

        // Registered on mContext, so the receiver stays active until unRegisterReceiver; every
        // action still has to pass the package check in onReceive.
        mContext.registerReceiver(mDownloadOrInstallReceiver,
                downloadIntentFilter);
    }
    
    /**
     * 注销广播
     */
    public void unRegisterReceiver(){
        // Android throws IllegalArgumentException if this runs without a matching
        // registerReceiver, or twice in a row.
        mContext.unregisterReceiver(mDownloadOrInstallReceiver);
    }
    
    /**
     * 设置等待进度条是否显示
     * @param status
     */
    public void setWaitingProgress(boolean status){
        // Without a spinner view nothing changes, not even the progress bar.
        if(isNull(mWaitingProgressBar)){
            return;
        }
        // Both branches hide the download progress bar; it comes back only through onLoading,
        // initDownloadProgress or the downloading and queued cases of updateButtonStatus.
        if(status){
            if(mProgressBar != null){
                mProgressBar.setVisibility(View.GONE);
            }
            mWaitingProgressBar.setVisibility(View.VISIBLE);
        }else{
            if(mProgressBar != null){
                mProgressBar.setVisibility(View.GONE);
            }
            mWaitingProgressBar.setVisibility(View.GONE);
        }
    }
    
    /**
     * 注册下载回调
     */
    public void registerCallback(){
        // Registers the callback under this package name; with no bound service the call is
        // skipped, so no progress or result reaches this screen.
        if(AppStoreApplication.mDlService != null){
            try {
                AppStoreApplication.mDlService.registerCallback(mAppPackageName, mDownloadCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 注销下载回调
     */
    public void unRegisterCallback(){
        if(AppStoreApplication.mDlService != null){
            try {
                // Unregisters by callback object, so it has to be the same instance given to
                // registerCallback, which the field provides.
                AppStoreApplication.mDlService.unregisterCallback(mDownloadCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * The download service calls these methods, possibly off the UI thread, so each one first
     * checks the package name and then posts its view work through runOnUiThread; an empty or
     * different name is only logged.
     */
    private IDownloadCallback mDownloadCallback = new IDownloadCallback.Stub() {
        
        @Override
        public void onSuccessInstall(final String pckName) throws RemoteException {
            if(!TextUtils.isEmpty(pckName) && pckName.equals(mAppPackageName)){               
                ILog.d("AppStore", "mDownloadCallback onSuccessInstall pckName:" + pckName);
                ((AppDetailActivity)mContext).runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        ToastUtil.setUpToastViews(mContext, "", mContext.getString(R.string.install_success));
                        // After install the screen goes straight to the installed state without
                        // re-reading AppStatus.
                        updateButtonStatus(AppStatusEnum.APP_CAN_OPEN_NO_UPDATE);
                    }
                });  
               
            }else{
                ILog.e("AppStore", "onSuccessInstall() Error");
            }
        }
        
        @Override
        public void onSuccessDownload(String pckName) throws RemoteException {
            if(!TextUtils.isEmpty(pckName) && pckName.equals(mAppPackageName)){ 
                ILog.d("AppStore", "mDownloadCallback onSuccessDownload pckName:" + pckName);
                ((AppDetailActivity)mContext).runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        // onSuccessDownload and onStartInstall both show the start-install toast
                        // and enter APP_IS_INSTALLING.
                        String tmp = mContext.getString(R.string.app_start_install, mAppNameTextView.getText());
                        ToastUtil.setUpToastViews(mContext, "", tmp);
                        updateButtonStatus(AppStatusEnum.APP_IS_INSTALLING);
                    }
                }); 
                
                String appName = mAppNameTextView.getText().toString();
                
                // The event is sent only when the name view holds text; its label is the
                // app_download_success_stat string followed by the app name.
                if(StringUtils.hasText(appName)){
                 //下载成功次数
                    Tools.onEvent(mContext, "app_download_success_stat", mContext.getString(R.string.app_download_success_stat) + appName);
                }
            }else{
                ILog.e("AppStore", "onSuccessDownload() Error");
            }
        }
        
        @Override
        public void onStartInstall(String pckName) throws RemoteException {
            if(!TextUtils.isEmpty(pckName) && pckName.equals(mAppPackageName)){
                ILog.d("AppStore", "mDownloadCallback onStartInstall pckName:" + pckName);
                
                ((AppDetailActivity)mContext).runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        String tmp = mContext.getString(R.string.app_start_install, mAppNameTextView.getText());
                        ToastUtil.setUpToastViews(mContext, "", tmp);
                        updateButtonStatus(AppStatusEnum.APP_IS_INSTALLING);
                    }
                });  
                      
               
            }else{
                ILog.e("AppStore", "onStartInstall() Error");
            }
        }
        
        @Override
        public void onStartDownload(final String pckName) throws RemoteException {
            if (!TextUtils.isEmpty(pckName)
                    && pckName.equals(mAppPackageName)) {
                ILog.d("AppStore", "mDownloadCallback onStartDownload pckName:"
                        + pckName);
                ((AppDetailActivity)mContext).runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        String tmp = mContext.getString(R.string.app_start_download, mAppNameTextView.getText().toString());
                        ToastUtil.setUpToastViews(mContext, "", tmp);
                        // A started download is first shown as queued; onLoading turns it into
                        // downloading on the first progress update.
                        updateButtonStatus(AppStatusEnum.APP_IS_WAITING_DOWNLOAD);
                    }
                });  
                
              String appName = mAppNameTextView.getText().toString();
                
                if(StringUtils.hasText(appName)){
                 //下载次数
                    Tools.onEvent(mContext, "app_download_stat", mContext.getString(R.string.app_download_stat) + appName);
                }
            }else{
                ILog.e("AppStore", "onStartDownload() Error");
            }
        }
        
        @Override
        public void onLoading(String pckName, final long count, final long progress) throws RemoteException {
            // Progress for this package is dropped when no progress bar was supplied.
            if (!TextUtils.isEmpty(pckName)
                    && pckName.equals(mAppPackageName)
                    && mProgressBar != null) {
                ((AppDetailActivity)mContext).runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        // 等待下载中收到进度，切换为下载中状态
                        if(mPauseAppBtn != null && "4".equals(mPauseAppBtn.getTag())){
                            // The comparison with "4" works because updateButtonStatus stores the
                            // tag as a String.
                            updateButtonStatus(AppStatusEnum.APP_IS_DOWNLOAGING);
                            ILog.i("AppStore", "onLoading");
                        }
                        if (mProgressBar.getVisibility() != View.VISIBLE) {
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                        mProgressBar.setMax(100);                        
                        if (count != 0) {
                            // Computed in long before the cast, so progress * 100 does not
                            // overflow int for large files; example: count 2000, progress 500
                            // gives 50000 / 2000 = 25. A zero count leaves the bar unchanged
                            // instead of dividing by zero.
                            mProgressBar.setProgress((int) (progress * 100 / count));
                        }
                    }
                });  
                
            }else{
                ILog.e("AppStore","onLoading Error");
            }           
        }
        
        @Override
        public void onFailInstall(String pckName, final int failType) throws RemoteException {
            if(!TextUtils.isEmpty(pckName) && pckName.equals(mAppPackageName)){                
                ILog.d("AppStore", "mDownloadCallback onFailInstall pckName:" + pckName);
                
                ((AppDetailActivity)mContext).runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        // Always switches to APP_INSTALLI_FAIL first; failType 24 and 27 then pick
                        // a toast, and any other value shows none.
                        updateButtonStatus(AppStatusEnum.APP_INSTALLI_FAIL);
                        switch (failType) {
                            case 24:
                                ToastUtil.setUpToastViews(mContext, "", mContext.getString(R.string.install_fail));
                                break;
                            case 27:
                                String tmp = mContext.getString(R.string.app_installed_fail_file_not_exist,
                                        mAppNameTextView.getText().toString());
                                ToastUtil.setUpToastViews(mContext, "",
                                        tmp);
                                break;
                            default:
                                break;
                        }
                    }
                });                
                
                
            }else{
                ILog.e("AppStore", "onFailInstall() Error");
            }           
        }
        
        @Override
        public void onFailDownload(String pckName, final int failType) throws RemoteException {
            if(!TextUtils.isEmpty(pckName) && pckName.equals(mAppPackageName)){                
                ILog.d("AppStore", "mDownloadCallback onFailDownload pckName:" + pckName + " failType:" + failType);
                
                ((AppDetailActivity)mContext).runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        // Type 14 and unknown types share one branch with the generic failure
                        // toast; 17 shows the storage toast instead.
                        switch (failType) {
                            case 14:
                            default:
                                updateButtonStatus(AppStatusEnum.APP_IS_DOWNLOAD_FAIL);
                                ToastUtil.setUpToastViews(mContext, "", mContext.getString(R.string.app_download_fail_title));
                                break;
                            case 17:
                                updateButtonStatus(AppStatusEnum.APP_IS_DOWNLOAD_FAIL); 
                                ToastUtil.setUpToastViews(mContext, "", mContext.getString(R.string.storage_not_enough));
                                break;
                            case 19:
                                // Type 19 shows the paused state with no toast, so the user can
                                // continue from there.
                                updateButtonStatus(AppStatusEnum.APP_IS_PAUSE_DOWNLOAD);
                                break;
                        }
                    }
                });                   
                
            }else{
                ILog.e("AppStore", "onFailDownload() Error");
            }
        }
    };
    
    /**
     * 设置安装按钮是否可用
     * @param enable
     */
    public void setIntallOrPauseBtnEnable(boolean enable){
        // Changes only the install/pause button; a later updateButtonStatus call may set the
        // enabled flag again.
        if(!isNull(mPauseAppBtn)){
            mPauseAppBtn.setEnabled(enable);
        }
    }
    
    /**
     * Collects the context, image loader, package name and any subset of views; build() hands them
     * to the private constructor, so a view left unset stays null in the helper.
     */
    public static class Builder{
        private Context mContext;
        private ImageLoader mImageLoader;
        private String mAppPackageName;

        private ImageView mAppLogoImageView;
        
        private ImageView mSupportControlerIV;

        private Button mOpenOrUpdateAppBtn;

        private Button mInstallOrPauseAppBtn;
        
        private com.lorretec.appstore.view.twowaygridview.ScaleViewPanel mUninstallScal;

        private Button mUninstallAppBtn;

        private ProgressBar mWaitingProgressBar;
        
        private ImageView mStatusMarkingImageView;

        private TextView mAppNameTextView;
                
        //支持媒介中的人的操作
        private LinearLayout mHandControl;
        
        //支持媒介中的手机
        private LinearLayout mPhoneControl;
        
        //支持媒介中的遥控器
        private LinearLayout mRemoteControl;
        
        /**
         * Filled by downloadCountTV and written by setAppDeveloper.
         */
        private TextView mAppDeveloper;
        
        private TextView mAppSizeTV;
        private TextView mAppVersionTV;
        private TextView mAppIntroduceTV;
        
        private MyProgressBar2 mProgressBar;
        
        /**
         * The three required values; every view setter below is optional.
         */
        public Builder(Context context, ImageLoader imageLoader,
                String appPackName) {
            mContext = context;
            mImageLoader = imageLoader;
            mAppPackageName = appPackName;
        }
        
        public Builder appLogoImageView(ImageView view){
            mAppLogoImageView = view;
            return this;
        }
        
        public Builder supportControlerImageView(ImageView view){
            mSupportControlerIV = view;
            return this;
        }
        
        public Builder openOrUpdateAppBtn(Button view){
            mOpenOrUpdateAppBtn = view;
            return this;
        }
        
        public Builder uninstallScal(com.lorretec.appstore.view.twowaygridview.ScaleViewPanel view){
            mUninstallScal = view;
            return this;
        }
        
        public Builder uninstallAppBtn(Button view){
            mUninstallAppBtn = view;
            return this;
        }
        
        public Builder installOrPauseAppBtn(Button view){
            mInstallOrPauseAppBtn = view;
            return this;
        }
        
        /**
         * Fills mAppDeveloper, the view setAppDeveloper writes to.
         */
        public Builder downloadCountTV(TextView view){
            mAppDeveloper = view;
            return this;
        }
        
        public Builder appSizeTV(TextView view){
            mAppSizeTV = view;
            return this;
        }
        
        public Builder appVersionTV(TextView view){
            mAppVersionTV = view;
            return this;
        }
        
        public Builder appIntroduceTV(TextView view){
            mAppIntroduceTV = view;
            return this;
        }
        
        public Builder appNameTextView(TextView view){
            mAppNameTextView = view;
            return this;
        }
        
        public Builder progressBar(MyProgressBar2 view){
            mProgressBar = view;
            return this;
        }
        
        public Builder waitingProgressBar(ProgressBar progressBar){
            mWaitingProgressBar = progressBar;
            return this;
        }
        
        /**
         * Fills the badge view used by both setStatusMarking methods.
         */
        public Builder installedImageView(ImageView imageView){
            mStatusMarkingImageView = imageView;
            return this;
        }        
        /**
         * Each call makes a new helper from the fields as they are now; setters called afterwards
         * do not change a helper already built.
         */
        public AppDetailViewHelper build(){
            return new AppDetailViewHelper(this);
        }
        
        public Builder handControl(LinearLayout ll){
            mHandControl = ll;
            return this;
        }
        
        public Builder phoneControl(LinearLayout ll){
            mPhoneControl = ll;
            return this;
        }
        public Builder remoteControl(LinearLayout ll){
            mRemoteControl = ll;
            return this;
        }
    }
    
    /**
     * setAppSupportType maps the bits of optMode onto these three values.
     */
    public static enum AppSupportTypeEnum {
       APP_SUPPORT_PHONE,APP_SUPPORT_HAND,APP_SUPPORT_REMOTE
    }
    
    /**
     * Produced by getButtonStatus and by the callbacks and receiver, and applied by
     * updateButtonStatus, which has a case for each constant.
     */
    public static enum AppStatusEnum {
        APP_CAN_UPDATE,  APP_CAN_OPEN_NO_UPDATE, APP_NOT_INSTALL, APP_INSTALLI_FAIL,APP_IS_WAITING_INSTALL,
        APP_IS_DOWNLOAGING,APP_IS_INSTALLING, APP_IS_PAUSE_DOWNLOAD, APP_IS_DOWNLOAD_FINISH, APP_IS_WAITING_DOWNLOAD, APP_IS_DOWNLOAD_FAIL, APP_IS_UNINSTALLING
     }

    
}
