/*
 * Checks whether the package in an APK file is already installed and then hands off to the
 * subclass's install. When the package is new, install runs at once. When it is present, a dialog
 * asks whether to continue. The whole flow runs inside the constructor.
 */
package com.lorretec.appstore.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;

public abstract class InstallAppStatues {

    private Context mContext;
    private String mApkAppName;
    private String mSysAppName;
    private PackageManager pm;
    private PackageInfo pinfo;
    private ApplicationInfo appinfo;
    private AlertDialog.Builder builder;
    private AlertDialog alert;
    private ArrayList<PackageInfo> mSysPkginfolist = null;



    /**
     * install can be called from here, before any subclass field initializers have run, so
     * implementations must not depend on those fields.
     */
    public InstallAppStatues(Context mContext, String apkPath){
        this.mContext = mContext;
        pm = mContext.getPackageManager();
        getApkName(apkPath);
        if (!isAppExits()) {
            install();
        } else {
            showDialog();
        }
    }
    public  void getApkName(String apkPath){
        Log.d("Alex", "path--------------------->"+ apkPath);
        pinfo= pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);

        // When the archive cannot be parsed, mApkAppName stays null. No installed name equals
        // null, so install then runs without asking.
        if (pinfo != null) {
            appinfo = pinfo.applicationInfo;
            mApkAppName = appinfo.packageName;
        }
    }
    public boolean isAppExits() {
        mSysPkginfolist = (ArrayList<PackageInfo>) pm.getInstalledPackages(0);


        // This is a linear scan by package name, and it returns on the first match.
        for (int i = 0; i < mSysPkginfolist.size(); i++) {
            mSysAppName = mSysPkginfolist.get(i).packageName;
            if (mSysAppName.equals(mApkAppName)) {
                return true;
            }
        }
        return false;
    }
    public void showDialog() {
        builder = new AlertDialog.Builder(mContext);
        // The dialog cannot be cancelled with the back key, so only "是" (install, then close) or
        // "取消" (just close) dismisses it. Both handlers reach the dialog through alert, which is
        // set before show.
        builder.setMessage("该软件已经存在，是否继续")
                .setCancelable(false)
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        install();
                        alert.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        alert.dismiss();
                    }
                });
        alert = builder.create();
        alert.show();
    }

    public abstract void install();
}
