/*
 * Bridges JavaScript calls to two singleton managers. The action name selects a branch in execute,
 * which reads positional arguments and forwards them either to a subject manager (content fetch,
 * update request) or to an app status manager (status, download, pause, install, uninstall).
 * Status changes come back through one shared listener object, which pushes each JSON event to the
 * callback most recently stored by a register action. A flag guards registerListener and
 * unregisterListener resets it, so registering after an unregister attaches the listener again.
 */
package org.apache.cordova.plugin;

import android.util.Log;

import com.lorretec.appstore.manager.AppStatusListener;
import com.lorretec.appstore.manager.AppStatusManager;
import com.lorretec.appstore.manager.SubjectManager;
import com.galtedex.download.tools.ILog;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;
import org.mkit.engine.MKit;

public class TopicConfig extends CordovaPlugin {
	private static final  String TAG="TopicConfig";
	/**
	 * Both register actions store into this field, and unregister does not clear it, so status
	 * events go to whichever callback was stored last.
	 */
	private CallbackContext mAppStatusListenerCallback;
	/**
	 * True from a registerListener until the next unregisterListener, so the listener is never
	 * registered with the manager twice in between.
	 */
	private boolean mIsRegisterAppStatusListener =false;
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
	}
	@Override
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
		Log.d(TAG, "action = " + action);
		if (Constant.GET_CONTENT.equals(action)) {
			String strSubId = args.getString(0);
			int offset = args.getInt(1);
			int length = args.getInt(2);
			JSONObject value = getLocalLatestSubject(strSubId,offset,length);
			// A missing subject is still reported as success, with an empty string instead of an
			// object.
			if (value == null) {
				callbackContext.success("");
			} else {
				callbackContext.success(value);
			}
		} else if (Constant.REQUEST_UPDATE.equals(action)) {
			String strSubId = args.getString(0);
			requestUpdateSubject(strSubId);
		} else if (Constant.GET_STATUS.equals(action)) {
			String strGaltedexId = args.getString(0);
			JSONObject jsonStatus = getStatus(strGaltedexId);
			com.galtedex.download.tools.ILog.i(TAG,"app status : " + jsonStatus);
			callbackContext.success(jsonStatus);
		}else if (Constant.START_DOWNLOAD.equals(action)) {
			String strGaltedexId = args.getString(0);
			startDownload(strGaltedexId);
		}else if(Constant.INSTALL.equals(action)) {
			String strGaltedexId = args.getString(0);
			install(strGaltedexId);
		}else if(Constant.UNINSTALL.equals(action)) {
			String strGaltedexId = args.getString(0);
			uninstall(strGaltedexId);
		}else if(Constant.REGISTER_LISTENER.equals(action)) {
			registerAppStatusListener(callbackContext);
		}else if(Constant.SINGLE_REGISTER_LISTENER.equals(action)) {
			String strGaltedexId = args.getString(0);
			registerSingleAppStatusListener(callbackContext,strGaltedexId);
		}else if(Constant.UNREGISTER_LISTENER.equals(action)) {
			unregisterListener();
		}else if(Constant.PAUSE.equals(action)){
			String strGaltedexId = args.getString(0);
			pause(strGaltedexId);
		}
		return true;
	}
	
	/**
	 * Only the first call after construction or after unregisterListener stores the callback;
	 * later calls are ignored and the earlier callback keeps receiving events.
	 */
	public void registerAppStatusListener(CallbackContext callbackContext){
		if(!mIsRegisterAppStatusListener){
			mIsRegisterAppStatusListener = true;
			mAppStatusListenerCallback = callbackContext;
			com.galtedex.download.tools.ILog.i(TAG,"registerAppstatusListener");
			mAppStatusManager.registerListener(mAppStatusListener);
		}
	}
	/**
	 * This method has no guard: it always replaces the shared callback, adds the listener for the
	 * given id, and leaves the registration flag untouched.
	 */
	public void registerSingleAppStatusListener(CallbackContext callbackContext,String galtedexId){
		mAppStatusListenerCallback = callbackContext;
		com.galtedex.download.tools.ILog.i(TAG,"registerSingleAppStatusListener");
		mAppStatusManager.addListener(mAppStatusListener,galtedexId);
	}
	public JSONObject getLocalLatestSubject(String strSubId,int offset,int len) {
		return mSubjectManager.getLocalLatestSubject(strSubId,offset,len);
	}
	
	public void requestUpdateSubject(String strSubId) {
		Log.d(TAG, "update subject id : " + strSubId);
		// The second argument is null, and nothing about the update is reported back to
		// JavaScript.
		mSubjectManager.requestUpdate(strSubId,null);
	}
	
	public JSONObject getStatus(String galtedexId){
		return mAppStatusManager.getStatus(galtedexId);
	}
	
	public void pause(String galtedexId){
		mAppStatusManager.pause(galtedexId);
	}
	
	public void unregisterListener(){
		com.galtedex.download.tools.ILog.i(TAG,"start unregisterListener ");
		mAppStatusManager.unregisterListener();
		// Only the flag is reset; the stored callback stays in place.
		mIsRegisterAppStatusListener =false;
	}
	
	public void startDownload(String galtedexId){
		com.galtedex.download.tools.ILog.i(TAG,"start download packageName = " + galtedexId);
		mAppStatusManager.startDownload(galtedexId);
	}
	
	public void install(String galtedexId){
		com.galtedex.download.tools.ILog.i(TAG,"start install packageName = " + galtedexId);
		mAppStatusManager.install(galtedexId);
	}
	
	public void uninstall(String galtedexId){
		com.galtedex.download.tools.ILog.i(TAG,"start uninstall packageName = " + galtedexId);
		mAppStatusManager.uninstall(galtedexId);
	}
	
	private SubjectManager mSubjectManager = SubjectManager.getInstant();
	private AppStatusListener mAppStatusListener = new AppStatusListener(){
		@Override
		public void onStatusChange(JSONObject jsonObject) {
			// Events that arrive before any register action are dropped, because no callback is
			// stored yet.
			if(mAppStatusListenerCallback!=null){
				ILog.d(TAG, "JSONObject : "+jsonObject.toString());
				PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
				// Keeping the callback lets one JavaScript callback receive every later status
				// event, not only the first.
				pluginResult.setKeepCallback(true);
				mAppStatusListenerCallback.sendPluginResult(pluginResult);
				MKit.getInstance().notifyRetrieveJsMessages();
			}
		}
	};
	private AppStatusManager mAppStatusManager = AppStatusManager.getInstant();
	private class Constant{
		public static final String GET_CONTENT ="getContent";
		public static final String REQUEST_UPDATE="requestUpdate";
		public static final String GET_STATUS="getStatus";
		public static final String START_DOWNLOAD="startDownload";
		public static final String INSTALL="install";
		public static final String UNINSTALL="uninstall";
		public static final String REGISTER_LISTENER="registerListener";
		public static final String SINGLE_REGISTER_LISTENER="singleRegisterListener";
		public static final String UNREGISTER_LISTENER="unregisterListener";
		public static final String PAUSE="pause";
	}
}
