/*
 * Starts activities from JavaScript. Each action resolves an Intent through ICreatorFactory, tries
 * to start it, and answers the callback with whether that worked, as the string "true" or "false".
 */
package org.apache.cordova.plugin;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galtedex.partner.ICreatorFactory;
import com.galtedex.partner.PResult;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONException;

public class YouKuConfig extends CordovaPlugin {
	private static final String TAG = "YouKuConfig";
	private class Constant {
		public static final String START_DETAIL = "startDetail";
		public static final String START_ACTIVITY= "startActivity";
	}
	
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
	}
	
	@Override
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
		boolean started = false;
		Log.d(TAG, "action = " + action);
		if (Constant.START_DETAIL.equals(action)) {
			String providerId = args.getString(0);
			String showId = args.getString(1);
			String relevant = args.getString(2);
			started = startYoukuDetail(providerId, showId, relevant);
			// Concatenating with an empty string sends "true" or "false" through the success
			// callback, so a failed launch is still reported as success.
			callbackContext.success(started + "");
			
		} else if (Constant.START_ACTIVITY.equals(action)) {
			String relevant = args.getString(0);
			started = startYoukuActivity(relevant);
			callbackContext.success(started + "");
			
		}
		// Unrecognized actions also return true and never answer the callback.
		return true;
	}
	
	/**
	 * Returns true only when providerId is non-empty, the lookup result is non-null with res set,
	 * its creator yields a non-null Intent, and startActivity throws nothing. Any exception is
	 * swallowed and the method returns false. It launches from the plugin's context.
	 */
	private boolean startYoukuDetail(String providerId,String showId,String relevant){
		boolean ret = false;
		if(!TextUtils.isEmpty(providerId)){
			PResult result = ICreatorFactory.getDetailBy(providerId, showId, relevant);
			if(result!= null && result.res){
				Intent intent=( result.creator==null ? null : result.creator.getIntent());
				if(intent!=null){
					try {
						cordova.getContext().startActivity(intent);
						ret=true;
					} catch (Exception e) {
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Follows the same chain as startYoukuDetail but looks up by relevant alone. It launches from
	 * the activity and logs the exception message on failure.
	 */
	private boolean startYoukuActivity(String relevant) {
		boolean ret=false;
		if(!TextUtils.isEmpty(relevant)){
			Log.d(TAG, "startYoukuActivity, relevant = " + relevant);
			PResult result = ICreatorFactory.getRelevantBy(relevant);
			if(result!= null && result.res){
				Intent intent=( result.creator==null ? null : result.creator.getIntent());
				if(intent!=null){
					try {
						cordova.getActivity().startActivity(intent);
						ret=true;
					} catch (Exception e) {
						Log.e(TAG, "startYoukuActivity : " + e.getMessage());
					}
				}
			}
		}
		return ret;
	}
}
