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

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String msg = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
            Log.i(TAG, "custom message: " + msg);
            new JPushDialogManager(context).showNoticeDialog(msg);
        }
    }
}
