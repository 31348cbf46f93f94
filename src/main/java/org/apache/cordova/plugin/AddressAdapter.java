/*
 * Exposes address adaptation to JavaScript through three Cordova actions. One action configures
 * the shared auth manager from JS arguments and starts it, one stops it, and one reads a named
 * server address from the last successful result. Results and progress reach JS asynchronously
 * through MKit's notifyRetrieveJsMessages, using the callback IDs given at start. The success
 * listener caches the returned AddressData that addressGet later reads, so addressGet returns
 * empty strings until a run has succeeded, and each new start clears that cache first.
 */
package org.apache.cordova.plugin;

import android.text.TextUtils;
import android.util.Log;

import com.lorretec.appstore.application.AppStoreApplication;
import com.galtedex.auth.entity.AddressData;
import com.galtedex.auth.entity.SystemInfo;
import com.galtedex.auth.operation.AuthManager;
import com.galtedex.auth.operation.AuthManager.OnAgentListener;
import com.galtedex.auth.operation.AuthManager.OnAuthListener;
import com.galtedex.auth.operation.AuthManager.OnAuthMessageListener;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONException;
import org.mkit.engine.MKit;
import org.mkit.lib.MKActivity;

public class AddressAdapter extends CordovaPlugin {
	private static final String TAG = "AddressAdapter";
	
	// 回传给 js 的消息类型
	private static final String JS_MESSAGE_TYPE_STRING = "S";
	
	/**
	 * Last successful result. The auth listener writes it and addressGet reads it; it is null
	 * before any success and again after each new start.
	 */
	private AddressData addressData;
	
	/**
	 * Taken from the application singleton when the plugin is created, so every start reconfigures
	 * this same manager instance.
	 */
	private AuthManager mAuthManager = AppStoreApplication.getInstance().getAuthManager();

	/**
	 * Action names that the JS side passes to execute.
	 */
	private class Constant {
		public static final String START_ADAPTER_ADDRESS = "startAdapterAddress";
		public static final String ADDRESS_STOP = "addressStop";
		public static final String ADDRESS_GET = "addressGet";
	}

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
	}

	/**
	 * Dispatches on the action name; startAdapterAddress needs eight string arguments in the order
	 * of its parameters. Returns true for every action, so an unknown action is neither reported
	 * nor answered, and only addressGet answers synchronously through callbackContext.
	 */
	@Override
	public boolean execute(String action, CordovaArgs args,
			CallbackContext callbackContext) throws JSONException {
		if(Constant.START_ADAPTER_ADDRESS.equals(action)) {
			startAdapterAddress(args.getString(0), args.getString(1), args.getString(2), args.getString(3), args.getString(4), args.getString(5), args.getString(6), args.getString(7));
		} else if(Constant.ADDRESS_STOP.equals(action)) {
			requestAddressStop();
		} else if(Constant.ADDRESS_GET.equals(action)) {
			callbackContext.success(addressGet(args.getString(0)));
		}
		
		return true;
	}
	
	/**
	 * 单地址适配 js 调用该接口
	 *
	 * @param url						IUC地址
	 * @param version					协议版本
	 * @param cityCode					城市代码
	 * @param type 						获取地址方式  cibn：CIBN地址获取，iepg：IEPG地址获取
	 * @param maxTimes					最大连接次数
	 * @param addressSuccessID			适配成功后回调函数
	 * @param logID						状态码回调
	 * @param addressFailID				失败回调
	 */
	public void startAdapterAddress(String url, String version, String cityCode, String type, String maxTimes, String addressSuccessID, String logID, String addressFailID) {
		// Cleared before starting, so a result from an earlier run cannot be read while this run
		// is in progress.
		addressData = null;
		mAuthManager.setUrl("", url);
		// Only the city code and version come from JS. The null mac, hardware version, platform
		// and smart card make getInfo fill those from the device, and an empty cityCode or version
		// is also replaced by the device value.
		SystemInfo info = getInfo(null, cityCode, version, null, null, null);
		mAuthManager.setSystemInfo(info);
		mAuthManager.setNeedCibnAuth(false);
		Log.d(TAG, "requestType == " + type);
		// Any type other than "iepg", including "cibn" or null, turns iepg mode off.
		if("iepg".equals(type)) {
			mAuthManager.setIsIepg(true);
		} else {
			mAuthManager.setIsIepg(false);
		}
		// Throws NumberFormatException when maxTimes is not a decimal integer ("3" parses, but ""
		// or "3.0" do not), and then no listener is set and start is never reached.
		mAuthManager.setMaxTries(Integer.parseInt(maxTimes));
		mAuthManager.setAuthListener(new OnAuthListener() {
			
			@Override
			public void onSuccessed(AddressData authData) {
				// Cached before notifying JS, so a JS handler that calls addressGet in response
				// already sees the new data.
				addressData = authData;
				MKit.getInstance().notifyRetrieveJsMessages(addressSuccessID, authData.getAuthJsonString(), JS_MESSAGE_TYPE_STRING);
			}
			
			@Override
			public void onFailed(int code) {
				// The failure code is sent as decimal text, so code 5 becomes "5".
				MKit.getInstance().notifyRetrieveJsMessages(addressFailID, code + "", JS_MESSAGE_TYPE_STRING);
			}
		});
		
		mAuthManager.setAuthMessageListener(new OnAuthMessageListener() {
					
			@Override
			public void onReportMessage(int index, String string) {
				String message = "";
				string = string == null ? "" : string;
				switch (index) {
				case 1:
					message =  "授权已经开始";
					break;
				case 2:
					message =  "IUC地址为null";
					break;
				case 3:
					message =  "CIBN地址为null" ;
					break;
				case 4:
					message =  "去CIBN授权";
					break;
				case 5:
					message =  "不需要去CIBN授权，直接向IUC授权";
					break;
				case 6:
					message =  "IUC注册串: " + string;
					break;
				case 7:
					message =  "IUC注册成功";
					break;
				case 8:
					message =  "IUC注册失败，重新请求: " + string;
					break;
				case 9:
					message =  "IUC注册错误，重新请求: " + string;
					break;
				case 10:
					message =  "IUC登录串: " + string;
					break;
				case 11:
					message =  "IUC登录成功";
					break;
				case 12:
					message =  "IUC登录失败";
					break;
				case 13:
					message =  "IUC登录错误，重新请求: " + string;
					break;
				case 14:
					message =  "CIBN注册串: " + string;
					break;
				case 15:
					message =  "CIBN授权成功";
					break;
				case 16:
					message =  "CIBN注册失败，重新请求: " + string;
					break;
				case 17:
					message =  "CIBN登录串: " + string;
					break;
				case 18:
					message = "CIBN登录错误，重新请求: " + string;
					break;
				case 19:
					message =  "网路不通";
					break;
				case 20:
					message =  "cibn与iuc鉴权成功";
					break;
				case 23:
					message = "将去IEPG获取地址";
					break;
				case 24:
					message = "IEPG请求串为： " + string;
					break;
				case 25:
					message = "IEPG请求地址失败,重新请求 ！";
					break;
				case 26:
					message = "IEPG请求地址成功 ！";
					break;
				case 27:
					message = "IEPG请求结束 ！";
					break;
				}
				// Sent for every index, so an index without a case (21, 22 or above 27) produces
				// an empty message that still reaches JS.
				MKit.getInstance().notifyRetrieveJsMessages(logID, message, JS_MESSAGE_TYPE_STRING);
			}
		});
		
		// Agent events are only logged and are never forwarded to JS.
		mAuthManager.setAgentListener(new OnAgentListener() {
					
					@Override
					public void onReport(String eventCode, String eventName, int eventLast) {
						Log.w(TAG, "failed!!eventCode=" + eventCode + ",eventName=" + eventName + ",eventLast=" + eventLast);
					}
				});
		Log.i("AuthStart", "开始鉴权...");
		// Called last, so all configuration and listeners are already in place when the first
		// callbacks arrive.
		mAuthManager.start();
	}
	
	/**
	 * 停止适配
	 */
	public void requestAddressStop() {
		// Stopping does not clear addressData, so addresses from a finished run stay readable.
		if(mAuthManager != null) {
			mAuthManager.stop();
		}
	}
	
	/**
	 * 获取适配后地址
	 */
	public String addressGet(String localName) {
		// Maps a JS name to one AddressData getter; for example, "ads" returns
		// getAdsServerAddress(). Names are case sensitive, and an unknown name, or no successful
		// run yet, returns "".
		String address = "";
		if(addressData != null) {
			if(localName.equals("iepg")) {
				address = addressData.getServerAddress();
			} else if(localName.equals("ads")) {
				address = addressData.getAdsServerAddress();
			} else if(localName.equals("topic")) {
				address = addressData.getTopicServerAddress();
			} else if(localName.equals("iuc")) {
				address = addressData.getIucServerAddress();
			} else if(localName.equals("appStore")) {
				address = addressData.getAppstoreServerAddress();
			} else if(localName.equals("playerServer")) {
				address = addressData.getPlayerServerAddress();
			} else if(localName.equals("cibn")) {
				address = addressData.getAuthAddress();
			} else if(localName.equals("cibnUpdate")) {
				address = addressData.getCibnUpdateAddress();
			} else if(localName.equals("search")) {
				address = addressData.getSearchAddress();
			}
		}
		return address;
	}
	
	/**
	 * Builds the SystemInfo passed to the manager, replacing each null or empty argument with the
	 * value SystemInfoUtil reads from the device. For example, cityCode "010" sets areaCode to
	 * "010", while mac comes from getMac().
	 */
	private SystemInfo getInfo(String mac, String cityCode, String sVersion, String hVersion, String platform, String smartCard) {
		// Initialized with the current activity before any of its getters is used below.
		SystemInfoUtil.self().init(MKActivity.getInstance().getActivity());
		SystemInfo info = new SystemInfo();
		if(TextUtils.isEmpty(mac)) {
			info.	mac = SystemInfoUtil.self().getMac();
		} else {
			info.mac = mac;
		}
		
		if(TextUtils.isEmpty(cityCode)) {
			info.	areaCode = SystemInfoUtil.self().getCityCode();
		} else {
			info.areaCode = cityCode;
		}
	
		if(TextUtils.isEmpty(smartCard)) {
			info.	smartCard = SystemInfoUtil.self().getSmartCard();
		} else {
			info.smartCard = smartCard;
		}
		
		if(TextUtils.isEmpty(sVersion)) {
			info.	sVersion = SystemInfoUtil.self().getSoftwareVersion();
		} else {
			info.sVersion = sVersion;
		}
		
		if(TextUtils.isEmpty(hVersion)) {
			info.	hVersion = SystemInfoUtil.self().getHardtwareVersion();
		} else {
			info.hVersion = hVersion;
		}
		
		if(TextUtils.isEmpty(platform)) {
			info.	platform = SystemInfoUtil.self().getPlatform();
		} else {
			info.platform = platform;
		}
		
		return info;
	}
}
