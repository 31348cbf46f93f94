/*
 * Opens and closes an upgrade prompt kept in one static field, so only the latest prompt created
 * here stays referenced.
 */
package com.galtedex.UpgradeUI;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.galtedex.ParseJson.UpgradeInfo;
import com.galtedex.utils.Constants;
import com.galtedex.utils.resManager;

public class UpgradeUI{
	
	private static final String TAG = "UpgradeUI";
	
	private static AboutDialog hintDialog = null;
    
	/**
	 * @param context
	 * @param upgradeInfo 升级信息
	 * @param mHandler  升级后消息处理Handler
	 * @param upgradeType 标识升级情况 4为强制升级，1为选择升级
	 */
	public static void showUpdateHintDialog(Context context, UpgradeInfo upgradeInfo,
			 Handler mHandler, int upgradeType){
		Log.d(TAG, "[showUpdateHintDialog] ---IN ： upgradeType = " + upgradeType );
		// A previous prompt that is still showing is dismissed first; one not showing is simply
		// replaced.
		if(hintDialog != null && hintDialog.isShowing()){
			hintDialog.dismiss();
			hintDialog = null;
		}
		int theme = resManager.getInstance(context).getStyleResId("loading_dialog");
		Log.d(TAG, "theme---->: "+theme);
		hintDialog= new AboutDialog(context,theme);
		hintDialog.setData(upgradeType,upgradeInfo,mHandler,Constants.HINT_DIALOG);
		// The system alert window type lets the prompt appear from a non-Activity context; Android
		// requires the overlay permission for it.
		hintDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		// Touches outside are ignored; the cancel button closes the prompt through
		// cancelHintDialog.
		hintDialog.setCanceledOnTouchOutside(false);
		hintDialog.show();
    }
	
	public static void cancelHintDialog(){
		if(hintDialog != null){
			hintDialog.dismiss();
			hintDialog = null;
		}
	}
	
}
