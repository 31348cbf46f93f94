/*
 * Launches an app when asked by broadcast. For the "com.lorretec.AppPlayRecord" action, the
 * "packageName" extra is passed to Tools.runApp with no second argument.
 */
package com.lorretec.appstore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorretec.appstore.download.aidl.utils.Tools;

/**
 * 接收应用运行广播并启动对应应用
 *
 * 接收intent参数如下
 * action com.lorretec.AppPlayRecord
 * packageName 包名
 *
 */
public class RunAppReceiver extends BroadcastReceiver {
    public static final String PACKAGE_NAME = "packageName";
    public static final String RUN_APP_ACTION = "com.lorretec.AppPlayRecord";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored. A missing extra reaches runApp as null.
        if(RUN_APP_ACTION.equals(intent.getAction())){
            String packageName = intent.getStringExtra(PACKAGE_NAME);
            Tools.runApp(packageName, null, context);
        }
    }
}
