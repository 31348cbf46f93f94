package org.apache.cordova.plugin;

import android.app.Activity;

import com.lorretec.appstore.download.aidl.utils.Tools;
import com.lorretec.webapp.utils.Utility;

/**
 * The device values the plugins send to the sign-in and portal servers, read from system
 * properties on each call: MAC persist.sys.eth_mac (else the ifconfig address), area
 * persist.sys.area.id, smart card persist.sys.mmcp.smarcardid, software and hardware version
 * sys.devices.swv / sys.devices.hwv, platform (device type) sys.devices.type. An unset property
 * gives "".
 */
public class SystemInfoUtil {

	private static SystemInfoUtil mSelf = null;

	private SystemInfoUtil() {
	}

	public static synchronized SystemInfoUtil self() {
		if (mSelf == null) {
			mSelf = new SystemInfoUtil();
		}
		return mSelf;
	}

	/**
	 * Nothing to set up: every value is a system property read when it is asked for, so the
	 * getters also work without init.
	 */
	public void init(Activity activity) {
	}

	public String getMac() {
		return Tools.getMyMac();
	}

	public String getCityCode() {
		return Utility.getCityCode();
	}

	public String getSmartCard() {
		return Utility.getSmartCartId();
	}

	public String getSoftwareVersion() {
		return Utility.getSystemVersion();
	}

	public String getHardtwareVersion() {
		return Utility.getSystemHardVersion();
	}

	public String getPlatform() {
		return Utility.getProductType();
	}
}
