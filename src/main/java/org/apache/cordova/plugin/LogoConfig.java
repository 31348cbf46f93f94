/*
 * Lets JavaScript request a logo update and read the current logo configuration from the shared
 * ResDownloadManger instance. The request action stores its callback and starts a logo download,
 * and the listener later answers on that callback with keepCallback set, so one JavaScript
 * callback can receive several results. The config action returns the same JSON at once. Both
 * paths build {localUrl: element 0, json: element 1} from getLogoConfigMsg.
 */
package org.apache.cordova.plugin;

import com.galtedex.download.control.ResDownloadManger;
import com.galtedex.download.inteface.LogoUpdateListenner;
import com.galtedex.download.model.RequestBeen;
import com.galtedex.download.tools.ILog;
import com.google.gson.JsonObject;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONException;
import org.mkit.engine.MKit;

public class LogoConfig extends CordovaPlugin {
	private final static String TAG = "LogoConfig";
	
	private class LogoAction{
		public static final String REQUEST = "request";
		public static final String CONFIG = "config";
		public static final String URL_TAG = "localUrl";
		public static final String JSON_TAG = "json";
	}
	private ResDownloadManger mResDownloadManger;	
	/**
	 * Only the latest request's callback is kept; a newer request replaces it, so earlier callers
	 * stop getting updates.
	 */
	private CallbackContext mCallbackContext;
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);	
		mResDownloadManger = ResDownloadManger.getInstance();		
	}

	@Override
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
		ILog.d(TAG,"action = "+action);
		// Arguments 0–3 are read with no fallback. sysVersion becomes versionCode and platType
		// becomes platFrom in startRequest.
		if(LogoAction.REQUEST.equals(action)){
			mCallbackContext  = callbackContext;
			String ip = args.getString(0);
			String sysVersion = args.getString(1);
			String platType = args.getString(2);
			String citycode = args.getString(3);			
			startRequest(ip, sysVersion, platType, citycode);
		} else if(LogoAction.CONFIG.equals(action)){
			// Elements 0 and 1 are read, so the array must hold at least two entries.
			String[] logoConfig = mResDownloadManger.getLogoConfigMsg();
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty(LogoAction.URL_TAG, logoConfig[0]);
			jsonObject.addProperty(LogoAction.JSON_TAG, logoConfig[1]);
			callbackContext.success(jsonObject.toString());
		}		
		// Returns true for every action, including unknown ones, which then get no callback.
		return true;
	}
	private void startRequest(String ip,String sysVersion, String platType, String citycode){
		RequestBeen been = new RequestBeen();
		been.ip = ip;
		been.platFrom = platType;
		been.cityCode = citycode;
		been.versionCode = sysVersion;		
		mResDownloadManger.startDownloadLogo(mLogoUpdateListenner, been);
	}
	
	private LogoUpdateListenner mLogoUpdateListenner = new LogoUpdateListenner() {			
		@Override
		public void update(boolean isUpdate) {
			// When no update is needed nothing is sent, and the stored callback keeps waiting.
			if(!isUpdate){
				ILog.i(TAG, "no need to update logo !!!");
			}else{
				String[] logoConfig = mResDownloadManger.getLogoConfigMsg();
				JsonObject jsonObject = new JsonObject();
				jsonObject.addProperty(LogoAction.URL_TAG, logoConfig[0]);
				jsonObject.addProperty(LogoAction.JSON_TAG, logoConfig[1]);
				if(mCallbackContext != null){
					PluginResult pluginResult = new PluginResult(PluginResult.Status.OK,jsonObject.toString());
					// keepCallback lets the same JavaScript callback receive later updates.
					pluginResult.setKeepCallback(true);				
					mCallbackContext.sendPluginResult(pluginResult);
					// Called with no arguments after each result is sent.
					MKit.getInstance().notifyRetrieveJsMessages();		
				}
			}						
		}
	};
}
