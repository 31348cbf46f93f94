/*
 * Logs the text of each custom message and hands it to one shared dialog manager. That manager is
 * created on first use with the context of that first broadcast.
 */
package com.lorretec.jPush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives the push service's custom-message broadcast and shows the message text in the notice
 * dialog of JPushDialogManager.
 */
public class JPushMessageReceiver extends BroadcastReceiver {

    private static final String TAG = "JPushMessageReceiver";

    // 一个管理器，新消息到来时它关掉正在显示的通知（每条广播都是新的接收器实例，故为静态）
    private static JPushDialogManager sDialogManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast with any other action is ignored.
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String msg = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
            Log.i(TAG, "custom message: " + msg);
            if (sDialogManager == null) {
                // Built once, so later messages also use the context of the broadcast that created
                // it.
                sDialogManager = new JPushDialogManager(context);
            }
            sDialogManager.showNoticeDialog(msg);
        }
    }
}
