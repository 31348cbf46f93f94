/*
 * Turns a status update into an Intent broadcast with a fixed action and four extras: device path,
 * status, operation type and progress. Receivers must read the extras under these exact keys,
 * including "deivcename".
 */
package com.lorretec.appstore.localinstall;

import android.content.Context;
import android.content.Intent;

import com.lorretec.appstore.localinstall.constant.ReceiverKeyConst;
import com.lorretec.appstore.localinstall.constant.StatusAndOperConst;

public class SendUpdateActivityReceiver implements ReceiverKeyConst, StatusAndOperConst{
	private Context mContext;
	public SendUpdateActivityReceiver(Context context){
		mContext = context;
	}
	public void sendBroadcastReceiver(String devicepath, int status, int operType, int progress){
		Intent intent = new Intent();
		intent.setAction("com.galtedex.multimedia.update");
		intent.putExtra("deivcename", devicepath);
		intent.putExtra("status", status);
		intent.putExtra("opertype", operType);
		intent.putExtra("progress", progress);
		mContext.sendBroadcast(intent);
	}
}
