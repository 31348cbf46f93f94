/*
 * Stand-in for the home gateway's Wi-Fi client side; the device can't be had. It keeps the network
 * it is told to join in memory: the status is 1 (connected) while one is kept, 0 after
 * setWifiOriginal.
 */
package com.galtedex.hardap.transport.action;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class WifiClientAction {
	private static String sBssid;

	public boolean setWifiOriginal() throws XmlPullParserException, IOException {
		synchronized (WifiClientAction.class) {
			sBssid = null;
		}
		return true;
	}

	public boolean setConnectWifi(String bssid, String password) throws XmlPullParserException, IOException {
		synchronized (WifiClientAction.class) {
			sBssid = bssid;
		}
		return true;
	}

	public int getConnectWifiStatus() throws XmlPullParserException, IOException {
		synchronized (WifiClientAction.class) {
			return sBssid != null ? 1 : 0;
		}
	}
}
