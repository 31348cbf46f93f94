/*
 * Bridges JS calls to app-management helpers: a synchronous lookup of an installed package's info,
 * an update check, downloads for a list of items, and a subscription of one JS callback to
 * download status changes. Status changes arrive through a listener registered with the
 * DownloadStatus singleton. They are forwarded as kept-alive OK results on the callback saved at
 * registration, so one JS callback receives many results. Register and unregister toggle a flag,
 * so only the first registration counts until an unregister.
 */
package org.apache.cordova.plugin;

import com.lorretec.appstore.bean.StatusInfo;
import com.lorretec.appstore.manager.AppControlManager;
import com.lorretec.appstore.manager.DownloadStatus;
import com.lorretec.appstore.manager.DownloadStatusListener;
import com.lorretec.appstore.manager.RequestUpdateListener;
import com.galtedex.download.tools.ILog;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mkit.engine.MKit;

public class AppDetailConfig extends CordovaPlugin {
    private static final String TAG = "AppDetailConfig";

    
    private class Constant {
        public static final String GET_LOCAL_APP_INFO = "getLocalAppInfo";                      //获取本地apk信息
        public static final String REQUEST_UPDATE = "requestUpdate";                            //请求更新检测
        public static final String REQUEST_LIST = "downloadUpdateList";                        //下载升级列表
        public static final String REGISTER_DOWNLOAD_STATUS = "registerDownloadStatus";         //注册下载状态回调
        public static final String UNREGISTER_DOWNLOAD_STATUS = "unRegisterDownloadStatus";     //注销下载状态回调        
    }
    
    /**
     * True while mDownloadStatusListener is registered; it prevents a repeated register call from
     * replacing the saved callback.
     */
    private boolean mIsRegisterDownloadStatus = false;
    /**
     * Callback kept by registerDownloadStatus. It is null before registration and after
     * unregister, and while it is null the listener drops every update.
     */
    private CallbackContext mCallbackContext;
    private DownloadStatusListener mDownloadStatusListener = new DownloadStatusListener() {
        @Override
        public void onStatusChange(JSONObject status) {
            if (mCallbackContext != null) {
                ILog.i(TAG, "status == " + status);
                if (null != status) {
                    PluginResult result = new PluginResult(PluginResult.Status.OK, status);
                    result.setKeepCallback(true);
                    mCallbackContext.sendPluginResult(result);
                    MKit.getInstance().notifyRetrieveJsMessages();
                }
            }
        }
    };
    
    
    private AppControlManager mAppControlManager = AppControlManager.getInstant();
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
    	ILog.i(TAG, "action = " + action);
        // A null lookup result is answered with an empty string, so JS still gets a success
        // callback.
        if (Constant.GET_LOCAL_APP_INFO.equals(action)) {
            JSONObject data = getLocalAppInfo(args.getString(0));
            if(data == null) {
            	callbackContext.success("");
            } else {
            	callbackContext.success(data);
            }
        } else if (Constant.REQUEST_UPDATE.equals(action)) {
            // The update check and the download list send no callback answer. Only getLocalAppInfo
            // answers immediately, and registerDownloadStatus answers later through status
            // changes.
            requestUpdate(args.getString(0), null);
        } else if (Constant.REQUEST_LIST.equals(action)) {
        	downloadUpdateList(args.getJSONArray(0));
        } else if (Constant.REGISTER_DOWNLOAD_STATUS.equals(action)) {
            registerDownloadStatus(callbackContext);
        } else if (Constant.UNREGISTER_DOWNLOAD_STATUS.equals(action)) {
            unRegisterDownloadStatus();
        }
        return true;
    }
    
    
    /**
     * 获取本地已安装的apk信息
     * @param packageName   apk包名
     * @return              成功返回apk信息，否则返回null
     */
    private JSONObject getLocalAppInfo(String packageName) {
    	return mAppControlManager.getLocalAppInfo(packageName);
    }
    
    /**
     * 发起更新检测
     * @param packageNames  apk包名集合
     * @param listener      请求回调
     */
    private void requestUpdate(String packageNames, RequestUpdateListener listener) {
    	mAppControlManager.requestUpdate(packageNames, null);
    }
    
    private void registerDownloadStatus(CallbackContext callbackContext) {
        // A second register call while already registered is ignored, so its callbackContext never
        // receives results.
        if(!mIsRegisterDownloadStatus) {
            mIsRegisterDownloadStatus = true;
            mCallbackContext = callbackContext;
            DownloadStatus.getInstant().registerListener(mDownloadStatusListener);
        }
    }
    
    private void unRegisterDownloadStatus() {
        if(mIsRegisterDownloadStatus) {
            mIsRegisterDownloadStatus = false;
            // Clearing the callback makes onStatusChange skip any status that still arrives.
            mCallbackContext = null;
            DownloadStatus.getInstant().registerListener(null);
        }
    }
    
    
    /**
     * Builds a StatusInfo from each element's "id" and "type" strings. An element missing either
     * key is logged and skipped, so three elements with one bad one start downloads for two. An
     * empty array still calls download with an empty list, while a null array calls nothing.
     */
    private void downloadUpdateList(JSONArray jsonArray) {
		if (null != jsonArray) {
			int len = jsonArray.length();
			List<StatusInfo> infos = new ArrayList<StatusInfo>(len);
			for (int i = 0; i < len; i++) {
				try {
					JSONObject jObject = jsonArray.getJSONObject(i);
					StatusInfo data = new StatusInfo();
					data.setId(jObject.getString("id"));
					data.setType(jObject.getString("type"));
					infos.add(data);
				} catch (JSONException e) {
					ILog.e(TAG, e.getMessage() + "");
				}
			}
			DownloadStatus.getInstant().download(infos);
		}
	}
}
