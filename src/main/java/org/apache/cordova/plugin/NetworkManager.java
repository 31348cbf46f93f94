/*
 * Exposes network information to JavaScript through actions chosen in execute. The "start" action
 * keeps one callback open; a connectivity receiver then pushes a status object through sendUpdate
 * on each change until "stop", onReset or onDestroy removes the receiver. Other actions answer at
 * once. getAll walks the Java network interfaces, getByIndex and setNetworkInfo read and write
 * properties keyed by "dhcp.eth" plus an index, and getSignal reads the Wi-Fi RSSI.
 * retCallbackContext and receiver are the shared state that start, stop and the lifecycle hooks
 * must keep in step.
 */
package org.apache.cordova.plugin;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager extends CordovaPlugin {
	private final static String TAG = "NetworkManager";
	private final static String ETH = "dhcp.eth";
	/**
	 * Holds the open listener callback from "start"; non-null means a listener is active, and
	 * sendUpdate drops updates while it is null.
	 */
	private CallbackContext retCallbackContext = null;
	/**
	 * Non-null only while the connectivity receiver is registered, so registerBroadCast and
	 * removeListener can each act at most once per start.
	 */
	BroadcastReceiver receiver = null;

	/**
	 * Type labels sent in the "type" field of status updates.
	 */
	private final class NetType {
		private static final String UNKNOWN = "UNKNOWN";
		private static final String ETHERNET = "ETHERNET";
		private static final String WIFI = "WIFI";
	}

	@Override
	public boolean execute(String action, CordovaArgs args,
			CallbackContext callbackContext) throws JSONException {

		// 监听网络
		if (action.equals("start")) {
			Log.v(TAG, "start");
			// Only one listener may exist at a time, so a second "start" is refused until "stop"
			// or onReset clears the stored callback.
			if (retCallbackContext != null) {
				callbackContext.error("NetworkManager Listener already running.");
			} else {
				PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, "*M-KIT:Listener:add*");
				// Keeping the callback lets later status updates reuse this same JavaScript
				// callback.
				mPlugin.setKeepCallback(true);
				callbackContext.sendPluginResult(mPlugin);
				// The callback is stored before the receiver is registered, so any update the
				// receiver sends already finds a target.
				retCallbackContext = callbackContext;
				registerBroadCast();
			}
			
		// 停止监听
		} else if (action.equals("stop")) {
			Log.v(TAG, "stop");
			// removeListener sends the remove notice while the callback is still set. The empty
			// update sent next with keepCallback false closes the callback before the reference is
			// cleared.
			removeListener();
			// Send cancel info
			sendUpdate(new JSONObject(), false); 
			retCallbackContext = null;
			callbackContext.success();
			
		// 断开网络连接
		} else if (action.equals("disconnect")) {
			Log.v("TAG", "disconnect" );
			callbackContext.success();
			
		// 获取网络列表信息
		} else if (action.equals("getAll")) {
			Log.v("TAG", "getAll" );
			JSONArray  jsonArr  = getAll();
			callbackContext.success(jsonArr);
			
		// 根据索引获取指定网络对象
		} else if (action.equals("getByIndex")) {
			Log.v("TAG", "get" );
			// Argument 0 is the interface index used to build the property keys, e.g. 0 gives
			// "dhcp.eth0.ipaddress".
			int index = args.getInt(0);
			JSONObject  jsonObj  = getByIndex(index);
			callbackContext.success(jsonObj);
			
		// 获取WIFI信号强度
		} else if (action.equals("getSignal")) {
			Log.v("TAG", "getSignal" );
			int index = args.getInt(0);
			int signal = getSignal(index);
			callbackContext.success(signal);
			
		// 设置指定网络参数
		} else if (action.equals("set")) {
			Log.v("TAG", "set" );
			int index = args.getInt(0);
			// Argument 1 is an object with an "ips" array of {ip, mask, gateway} entries and a
			// "dns" array of strings.
			JSONObject jsBy =args.getJSONObject(1);
			setNetworkInfo(index,jsBy);
			callbackContext.success();
			
		// 连接网络
		} else if ("connectAP".equals(action)) {
			JSONObject jsGet = args.getJSONObject(0);
			if (null == jsGet) {
				return false;
			}
			return false;
		}else {
			return false;
		}
		return true;
	}

	@Override
	public void onDestroy() {
		removeListener();
	}

	@Override
	public void onReset() {
		removeListener();
		// Clearing the callback lets a later "start" succeed. onDestroy only removes the receiver.
		retCallbackContext = null;
	}

	/**
	 * Registers one receiver for connectivity-change broadcasts. The null check stops a second
	 * registration of the same kind.
	 */
	private void registerBroadCast() {
		if (null == receiver) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Each broadcast re-reads the current state instead of using the intent
					// extras.
					getNetworkStatus();
				}
			};
			cordova.getContext().registerReceiver(receiver, intentFilter);
		}
	}

	private void removeListener() {
		if (null != receiver) {
			try {
				// The remove notice uses keepCallback false, which closes the JavaScript callback
				// on the listener side.
				if(retCallbackContext!=null){
					PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, "*M-KIT:Listener:remove*");
					mPlugin.setKeepCallback(false);
					retCallbackContext.sendPluginResult(mPlugin);
				}
				cordova.getContext().unregisterReceiver(receiver);
				// The reference is cleared only after unregistering succeeds. If that call throws,
				// the catch logs the error and receiver stays set.
				receiver = null;
			} catch (Exception e) {
				Log.e(TAG,
						"Error unregistering app receiver: " + e.getMessage(),
						e);
			}
		}
	}

	/**
	 * Builds a status object for the active network and pushes it as a kept-callback update.
	 */
	private void getNetworkStatus() {

		ConnectivityManager connectivity = (ConnectivityManager) cordova.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (null != info) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager wifiManager = (WifiManager) cordova.getContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = null;
				if (wifiManager != null) {
					wifiInfo = wifiManager.getConnectionInfo();
				}
				int level = 0;
				if (wifiInfo != null) {
					// RSSI is negative dBm, so the level is its magnitude: an RSSI of -55 gives
					// level 55, where a smaller number means a stronger signal.
					level = Math.abs(wifiInfo.getRssi());
				}
				sendUpdate(getNetworkStatusInfo(info.isConnected(),NetType.WIFI, level), true);

			} else {
				// Any active network that is not Wi-Fi is reported as ETHERNET with a fixed level
				// of 100.
				sendUpdate(getNetworkStatusInfo(info.isConnected(),NetType.ETHERNET, 100), true);
			}
		} else {
			// No active network is reported as not connected, UNKNOWN, level 0.
			sendUpdate(getNetworkStatusInfo(false,NetType.UNKNOWN, 0), true);
		}

	}

	private JSONObject getNetworkStatusInfo(boolean connect, String type,int level) {
		JSONObject info = new JSONObject();
		try {
			info.put("connect", connect);
			info.put("type", type + "");
			// type and level are stored as strings, e.g. "55", while connect stays a boolean.
			info.put("level",level+"" );
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return info;
	}

	private void sendUpdate(JSONObject info, boolean keepCallback) {
		Log.i(TAG,"receive:"+ "sendUpdate"+ " "+"info="+ info);
		if (retCallbackContext != null) {
			PluginResult result = new PluginResult(PluginResult.Status.OK,info);
			// keepCallback true keeps the listener open. Only the stop path passes false.
			result.setKeepCallback(keepCallback);
			retCallbackContext.sendPluginResult(result);
		}
	}

	/**
	 * Packs one interface's settings into a JSON object. type is stored as a string and signal as
	 * a number.
	 */
	private JSONObject getConnectedNetworkInfo(int type, String ip,
			String mask, String mac, String gate, String dns1, String dns2,
			int signal) {
		// org.json's put with a null value removes the key, so any argument passed as null is
		// simply left out of the object.
		JSONObject info = new JSONObject();
		try {
			info.put("type", type + "");
			info.put("ip", ip);
			info.put("mask", mask);
			info.put("gateway", gate);
			info.put("mac", mac);
			info.put("dns1", dns1);
			info.put("dns2", dns2);
			info.put("signal", signal);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return info;
	}

	/**
	 * Reads the settings of interface index i from properties. The result is an empty object when
	 * the connectivity manager lists no non-null network.
	 */
	private JSONObject getByIndex(int i) {
		JSONObject obj = new JSONObject();
		String ip = null;
		String mask = null;
		String mac = null;
		String gate = null;
		String dns1 = null;
		String dns2 = null;
		ConnectivityManager manager = (ConnectivityManager) cordova.getContext()	.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 只要存在一个网络对象，就读取指定网卡的属性
		for (NetworkInfo mConnectedOrConnecting : manager.getAllNetworkInfo()) {
			if (mConnectedOrConnecting == null) {
				continue;
			}
			String mIpTag = ETH + i + ".ipaddress";
			String mMaskTag = ETH + i + ".mask";
			String mGateWayTag = ETH + i + ".gateway";
			String mDns1Tag = ETH + i + ".dns1";
			String mDns2Tag = ETH + i + ".dns2";
			
			// Each read passes the current local value, still null here, as the second argument to
			// getProperties.
			ip = SystemPropertiesReflect.getProperties(mIpTag, ip);
			mask = SystemPropertiesReflect.getProperties(mMaskTag, mask);
			gate = SystemPropertiesReflect.getProperties(mGateWayTag, gate);
			dns1 = SystemPropertiesReflect.getProperties(mDns1Tag, dns1);
			dns2 = SystemPropertiesReflect.getProperties(mDns2Tag, dns2);
			// mac is never assigned in this method, so the "mac" key is always left out. Type is
			// fixed at 9 and signal at 0.
			obj = getConnectedNetworkInfo(9, ip, mask, mac, gate, dns1, dns2, 0);
			// The break means only the first non-null network triggers the read. The loop only
			// checks that some network exists.
			break;

		}
		return obj;
	}
	/**
	 * Returns one object per interface that has a hardware address. If any exception is thrown,
	 * the enumeration stops and the cards collected so far are returned.
	 */
	@SuppressLint("NewApi")
	private JSONArray getAll() {
		JSONArray  jsonArr  = new JSONArray();
		try {
			Enumeration<NetworkInterface> eni = NetworkInterface.getNetworkInterfaces();
			while (eni.hasMoreElements()) {
				NetworkInterface networkCard = eni.nextElement();
				byte[ ] macAddress = networkCard.getHardwareAddress();
				// Interfaces without a hardware address are skipped. The MAC formatting reads
				// exactly six bytes, e.g. "00-1a-2b-3c-4d-5e".
				if(macAddress!=null){
					JSONObject jsonCard = new JSONObject();
					//将mac地址转化为16进制的可读的形式
				    String macStr =  hexByte(macAddress[0]) + "-" +
				                     hexByte(macAddress[1]) + "-" +
				                     hexByte(macAddress[2]) + "-" +
				                     hexByte(macAddress[3]) + "-" +
				                     hexByte(macAddress[4]) + "-" +
				                     hexByte(macAddress[5]);
				    //获取网卡名称
				    String name = networkCard.getName();	
					jsonCard.put("networkCardName", name);
					jsonCard.put("HardwareAddress", macStr);
					// 获取该网络的IP地址段
					List<InterfaceAddress> ncAddrList =  networkCard.getInterfaceAddresses();
					Iterator<InterfaceAddress> ncAddrIterator = ncAddrList.iterator();
					while (ncAddrIterator.hasNext()) {
						String hostAddress  = null;
						InterfaceAddress networkCardAddress = ncAddrIterator.next();
						InetAddress  address = networkCardAddress.getAddress();
						// Non-loopback IPv4 addresses set the subnet, mask and broadcast keys. If
						// an interface has several, each one overwrites the last, so the last one
						// is kept.
						if(!address.isLoopbackAddress()){
							hostAddress = address.getHostAddress();
							Log.v(TAG, "*****Address = " + hostAddress);
							// 去掉IPv6地址
							if (hostAddress.indexOf(":") > 0) continue;
							// 根据前缀长度计算掩码地址
							String maskAddress = calcMaskByPrefixLength(networkCardAddress.getNetworkPrefixLength());
							// 计算子网地址
							String subnetAddress = calcSubnetAddress(hostAddress, maskAddress);
							// 计算广播地址
							String broadcastAddress = networkCardAddress.getBroadcast().getHostAddress();
							jsonCard.put("subnetAddress", subnetAddress);
							jsonCard.put("maskAddress", maskAddress);
							jsonCard.put("broadcastAddress",broadcastAddress);	
						}else{
							String hostAddressLan = networkCardAddress.getAddress().getHostAddress();
							// Only loopback addresses fill "hostAddress", including IPv6 forms,
							// since the colon filter is applied only in the other branch.
							jsonCard.put("hostAddress", hostAddressLan);	
						}
						
					}
					// The card is added even when it has no IPv4 address, in which case it holds
					// only its name and MAC.
					jsonArr.put(jsonCard);
				}
				
			}		
		} catch (Exception e) {	
			e.printStackTrace();
		}
		return jsonArr;
	}
	
	/**
	 * 根据子网掩码的位数来计算子网掩码.
	 * @param networkPrefixLength
	 * @return
	 */
	private String calcMaskByPrefixLength(short networkPrefixLength) {
		// Shifts ones left so the top prefix bits stay set. For a prefix of 24, 0xffffffff << 8
		// gives 0xffffff00.
		int mask = 0xffffffff << (32 -networkPrefixLength);
		int partsNum = 4;
		int bitsOfPart = 8;
		int maskParts[] = new int[partsNum];
		int selector = 0x000000ff;
		for (int i = 0; i < maskParts.length; i++) {
			int pos = maskParts.length - 1 - i;
			maskParts[pos] = (mask >> (i * bitsOfPart)) & selector;
		}
		String result = "";
		result = result + maskParts[0];
		for (int i = 1; i < maskParts.length; i++) {
			result = result + "." + maskParts[i];
		}
		return result;
	}
	
	 /**
     * 计算子网地址。
     * @param ip
     * @param mask
     * @return
     */
    private String calcSubnetAddress(String ip, String mask) {
    	String result = "";
    	InetAddress ipAddress;
		try {
			// Both inputs are numeric literals, so getByName parses them without a name lookup. On
			// UnknownHostException the method returns "".
			ipAddress = InetAddress.getByName(ip);
			InetAddress maskAddress = InetAddress.getByName(mask);
			byte[] ipRaw = ipAddress.getAddress();
			byte[] maskRaw = maskAddress.getAddress();
			int unsignedByteFilter = 0x000000ff;
			int[] resultRaw = new int[ipRaw.length];
			for (int i = 0; i < resultRaw.length; i++) {
			resultRaw[i] = (ipRaw[i] & maskRaw[i] & unsignedByteFilter);
			}
			result = result + resultRaw[0];
			for (int i = 1; i < resultRaw.length; i++) {
				result = result + "." + resultRaw[i];
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return result;
    }
    
  //将mac地址转化为16进制的可读的形式
    private String hexByte(byte b) {  
        // Integer.toHexString sign-extends negative bytes and returns short values unpadded.
        // Taking the last two characters handles both: byte -1 gives "ffffffff" and then "ff", and
        // byte 10 gives "000000a" and then "0a".
        String s = "000000" + Integer.toHexString(b);  
        return s.substring(s.length() - 2);  
    }
    /**
     * Reads the current Wi-Fi connection; the index argument does not change which network is
     * read.
     */
    private int getSignal(int i){
    	int signal = 0;
    	WifiManager wifiManager = (WifiManager)cordova.getContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = null;
		if (wifiManager != null) {
			wifiInfo = wifiManager.getConnectionInfo();
		}
		if (wifiInfo != null) {
			// The signal is reported only when a BSSID is present, otherwise 0. An RSSI of -67
			// returns 67.
			if(wifiInfo.getBSSID()!=null)
			signal = Math.abs(wifiInfo.getRssi());
		}
		Log.v("TAG","******signal = "+signal);
		return signal;
    }
    
    private Boolean setNetworkInfo(int netNum,JSONObject jsset){
    	
		int mLenth  = 0;
		int mLength = 0;
		// For netNum 1 the keys are "dhcp.eth1.ipaddress", ".mask" and ".gateway", and the DNS
		// prefix is "dhcp.eth1.dns".
		String eth   = ETH + netNum + ".";
		String mIpTag  = eth + "ipaddress";
		String mMaskTag  = eth + "mask";
		String mGateWayTag = eth + "gateway";
		String mDns1Tag  = eth + "dns";
	
		try {
			// A missing "ips" array leaves the length at 0, so no address writes happen.
			mLenth = jsset.getJSONArray("ips").length();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// Every entry writes to the same three keys, so the last entry's values remain. Each field
		// has its own try, so a missing "mask" skips only that one write.
		for (int i = 0; i < mLenth; i++) {

			try {
				String mIp = jsset.getJSONArray("ips").getJSONObject(i)
						.getString("ip");
				SystemPropertiesReflect.setProperties(mIpTag, mIp);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				String mMask = jsset.getJSONArray("ips").getJSONObject(i)
						.getString("mask");
				SystemPropertiesReflect.setProperties(mMaskTag, mMask);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				String mGateway = jsset.getJSONArray("ips").getJSONObject(i)
						.getString("gateway");
				SystemPropertiesReflect.setProperties(mGateWayTag, mGateway);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		try {
			mLength = jsset.getJSONArray("dns").length();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		for (int i = 0; i < mLength; i++) {
			try {
				String mDns = jsset.getJSONArray("dns").getString(i);
				// DNS keys are numbered from 1: dns[0] goes to ".dns1" and dns[1] to ".dns2",
				// matching what getByIndex reads.
				SystemPropertiesReflect.setProperties(mDns1Tag + (i + 1), mDns);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
    	// Always true, and execute does not check the value.
    	return true;
    }

}
