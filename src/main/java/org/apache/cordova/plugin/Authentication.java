/*
 * Runs an AuthManager authentication process on behalf of JavaScript and caches the address data
 * it produces. authStart resets the cached result, configures the manager with two server
 * addresses, device information, an auth flag, a request mode and a retry limit, and registers
 * listeners before calling start(). Results and progress messages come back asynchronously through
 * MKit.getInstance().notifyRetrieveJsMessages, keyed by the mIndex and mLindex strings passed from
 * JavaScript. authGet reads individual addresses from the last successful result, and authStop
 * halts the manager.
 */
package org.apache.cordova.plugin;

import android.util.Log;

import com.galtedex.auth.entity.AddressData;
import com.galtedex.auth.operation.AuthManager;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONException;
import org.mkit.engine.MKit;
import org.mkit.lib.MKActivity;

/**
 * 此类描述的是: 义权插件类
 */
public class Authentication extends CordovaPlugin{
	private static final String TAG = "Authentication";
	/**
	 * Created inside a runnable posted to the UI thread by the constructor, so it stays null until
	 * that runnable has run.
	 */
	private AuthManager mAuthManager = null;
	/**
	 * Set only by onSuccessed and cleared at the start of each authStart, so authGet returns ""
	 * until the current run succeeds.
	 */
	private AddressData addressData = null;
	public Authentication(){
		MKit.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAuthManager = new AuthManager(MKit.getInstance());
			}
		});
	}

	@Override
	public boolean execute(String methodName, CordovaArgs data,
			CallbackContext callbackContext) throws JSONException {
		// Arguments are read in this order: the two server addresses, the isAuth flag, the request
		// type, the maximum number of tries, the index for results, and the index for progress
		// messages.
		if (methodName.equals("authStart")) {
			this.authStart(data.getString(0), data.getString(1), data.getString(2), data.getString(3), data.getString(4), data.getString(5), data.getString(6));
		} else if (methodName.equals("authPreLoad")) {
			Log.i("Authentication", "authPreLoad");
		} else if (methodName.equals("authStop")) {
			authStop();
		} else if (methodName.equals("authGet")) {
			callbackContext.success(authGet(data.getString(0)));
		}
		// Returns true for every methodName, and only authGet answers through callbackContext.
		// authStart's outcome arrives later through notifyRetrieveJsMessages.
		return true;
	}

	public void authStart(String cibnIp, String iucIp, final String isAuth, String requestType, String times, final String mIndex,final String mLindex){
		this.addressData = null;
		this.mAuthManager.setUrl(cibnIp, iucIp); // 设置url
		com.galtedex.auth.entity.SystemInfo info = getInfo(); //获取系统信息
		this.mAuthManager.setSystemInfo(info); // 设置系统信息
		// Only "true" or an empty string turn the auth step on. For example, "false" or "no" turns
		// it off.
		if (!"true".equals(isAuth) && !"".equals(isAuth)) {
			this.mAuthManager.setNeedCibnAuth(false); //如果说有传入isNeedCibnAuth，并设置为false，则表示不需要去CIBN鉴权
		}else {
			this.mAuthManager.setNeedCibnAuth(true);// 默认为true，需要去CIBN鉴权
		}
		Log.d(TAG, "requestType == " + requestType);
		// The exact string "iepg" turns the IEPG-only mode on. Any other value turns it off.
		if ("iepg".equals(requestType)) {
			this.mAuthManager.setIsIepg(true); // 设置只鉴权IEPG
		}else {
			this.mAuthManager.setIsIepg(false); 
		}
		// times must be a decimal integer string. Otherwise Integer.parseInt throws before any
		// listener is set or start() is called.
		this.mAuthManager.setMaxTries(Integer.parseInt(times));// 设置最大请求次数
		this.mAuthManager.setAuthListener(new AuthManager.OnAuthListener() {
			
			@Override
			public void onSuccessed(final AddressData data) {
				// The result is cached before JavaScript is notified, so a later authGet call can
				// already read the addresses.
				Authentication.this.addressData = data;
				MKit.getInstance().notifyRetrieveJsMessages(mIndex, data.getAuthJsonString(), "S");
			}
			
			@Override
			public void onFailed(int returnCode) {
				// A failure is sent on the same mIndex channel as a success, as the numeric return
				// code converted to a string.
				MKit.getInstance().notifyRetrieveJsMessages(mIndex, returnCode+"", "S");
			}
		});
		this.mAuthManager.setAuthMessageListener( new AuthManager.OnAuthMessageListener() {
			
			@Override
			public void onReportMessage(int code, String message) {
				String authInformation = "";
				String messageLast = message == null ? "" : message;
				// Each code maps to a fixed prefix followed by the message, with null replaced by
				// "". A code without a case, such as 21 or 22, sends an empty string.
				switch(code){
					case 1:authInformation = "授权已经开始: " + messageLast;;break;
					case 2:authInformation = "IUC地址为null: " + messageLast;break;
					case 3:authInformation = "CIBN地址为null: " + messageLast;break;
					case 4:authInformation = "去CIBN授权: " + messageLast;break;
					case 5:authInformation = "不需要去CIBN授权，直接向IUC授权: " + messageLast;break;
					case 6:authInformation = "IUC注册串: " + messageLast;break;
					case 7:authInformation = "IUC注册成功: " + messageLast;break;
					case 8:authInformation = "IUC注册失败，重新请求: " + messageLast;break;
					case 9:authInformation = "IUC注册错误，重新请求: " + messageLast;break;
					case 10:authInformation = "IUC登录串: " + messageLast;break;
					case 11:authInformation = "IUC登录成功: " + messageLast;break;
					case 12:authInformation = "IUC登录失败: " + messageLast;break;
					case 13:authInformation = "IUC登录错误，重新请求: " + messageLast;break;
					case 14:authInformation = "CIBN注册串: " + messageLast;break;
					case 15:authInformation = "CIBN授权成功: " + messageLast;break;
					case 16:authInformation = "CIBN注册失败，重新请求: " + messageLast;break;
					case 17:authInformation = "CIBN登录串: " + messageLast;break;
					case 18:authInformation = "CIBN登录错误，重新请求: " + messageLast;break;
					case 19:authInformation = "网路不通: " + messageLast;break;
					case 20:authInformation = "cibn与iuc鉴权成功" + messageLast;break;
					case 23: authInformation = "将去IEPG获取地址" + messageLast;break;
					case 24: authInformation = "IEPG请求串为： " + messageLast;break;
					case 25: authInformation = "IEPG请求地址失败,重新请求 ！" + messageLast;break;
					case 26: authInformation = "IEPG请求地址成功 ！" + messageLast;break;
					case 27: authInformation = "IEPG请求结束 ！" + messageLast;break;
				}
				MKit.getInstance().notifyRetrieveJsMessages(mLindex, authInformation, "S");
			}
		});
		this.mAuthManager.setAgentListener(new AuthManager.OnAgentListener() {
			@Override
			public void onReport(String eventCode, String eventName,int eventLast) {
				// Agent events are only logged and never reach JavaScript.
				Log.w("AuthStart","failed!!eventCode=" + eventCode+",eventName=" + eventName+",eventLast=" + eventLast);
			}
		});
		Log.i("AuthStart", "开始鉴权...");
		// start() is called only after the URLs, system info, flags, retry limit and all listeners
		// are set.
		this.mAuthManager.start();
	}
	
	public void authStop(){
		if (this.mAuthManager != null) {
			this.mAuthManager.stop();
		}
	}
	
	public  String authGet(String mstring){
		//获取鉴权返回值; 
		String authstring = "";
		// Recognised keys are iepg, ads, topic, iuc, appStore, playerServer, cibn, cibnUpdate and
		// search. An unknown key, or no successful run yet, returns "".
		if (this.addressData != null) {
			if (mstring.equals("iepg")) {
				authstring = this.addressData.getServerAddress();
			}else if (mstring.equals("ads")) {
				authstring = this.addressData.getAdsServerAddress();
			}else if (mstring.equals("topic")) {
				authstring = this.addressData.getTopicServerAddress();
			}else if (mstring.equals("iuc")) {
				authstring = this.addressData.getIucServerAddress();
			}else if (mstring.equals("appStore")) {
				authstring = this.addressData.getAppstoreServerAddress();
			}else if (mstring.equals("playerServer")) {
				authstring = this.addressData.getPlayerServerAddress();
			}else if (mstring.equals("cibn")) {
				authstring = this.addressData.getAuthAddress();
			}else if (mstring.equals("cibnUpdate")) {
				authstring = this.addressData.getCibnUpdateAddress();
			}else if (mstring.equals("search")) {
				authstring = this.addressData.getSearchAddress();
			}
		}
		return authstring;
	}
	
	private com.galtedex.auth.entity.SystemInfo getInfo(){
		// SystemInfoUtil is initialised with the current activity on every call before any of its
		// values are read.
		SystemInfoUtil.self().init(MKActivity.getInstance().getActivity());
		com.galtedex.auth.entity.SystemInfo info = new com.galtedex.auth.entity.SystemInfo();
		info.mac = SystemInfoUtil.self().getMac();
		info.areaCode = SystemInfoUtil.self().getCityCode();
		info.smartCard = SystemInfoUtil.self().getSmartCard();
		info.sVersion = SystemInfoUtil.self().getSoftwareVersion();
		info.hVersion = SystemInfoUtil.self().getHardtwareVersion();
		info.platform = SystemInfoUtil .self().getPlatform();
		
		return info;
	}
	

}
