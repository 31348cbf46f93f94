/*
 * Listens for multimedia update broadcasts and hands the extras of each one to the abstract update
 * method that subclasses implement. Broadcasts are received only between registerReceiver and
 * unregisterReceiver, and both calls use the same stored context. An absent extra falls back to a
 * default: status MULTIMEDIA_STATUS_OTHER_ERR (255), opertype MULTIMEDIA_OPER_UNKOWN (0xff00),
 * progress 0.
 */
package com.lorretec.appstore.localinstall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorretec.appstore.localinstall.constant.ReceiverKeyConst;
import com.lorretec.appstore.localinstall.constant.StatusAndOperConst;

public abstract class UpdateActivityReceiver implements ReceiverKeyConst, StatusAndOperConst {
    private Context mContext;
    private UpdateReceiver mUpdateReceiver = new UpdateReceiver();

    public UpdateActivityReceiver(Context context) {
        mContext = context;
    }

    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ReceiverKeyConst.MULTIMEDIA_RECEIVER_ACTION);
        mContext.registerReceiver(mUpdateReceiver, intentFilter);
    }

    public void unregisterReceiver() {
        // Android throws IllegalArgumentException when the receiver is not currently registered,
        // so each call must follow a registerReceiver.
        mContext.unregisterReceiver(mUpdateReceiver);
    }

    public abstract void update(String devicepath,int status,int opertype,int progress);

    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null when the broadcast carries no device extra; it is passed to update unchanged.
            String devicepath = intent
                    .getStringExtra(ReceiverKeyConst.MULTIMEDIA_RECEIVER_KEY_DEIVCETYPE);
            int status = intent.getIntExtra(MULTIMEDIA_RECEIVER_KEY_STATUS,
                    MULTIMEDIA_STATUS_OTHER_ERR);
            int opertype = intent.getIntExtra(MULTIMEDIA_RECEIVER_KEY_OPERTYPE,
                    MULTIMEDIA_OPER_UNKOWN);
            int progress = intent.getIntExtra(MULTIMEDIA_RECEIVER_KEY_PROGRESS, 0);
            UpdateActivityReceiver.this.update(devicepath, status, opertype, progress);
        }
    }
}
