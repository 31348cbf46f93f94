/*
 * Stand-in for the home gateway's Wi-Fi access points; the device can't be had. It keeps the access
 * points (one per ssid_id) and the frequency it is given in memory and answers them back; it sees
 * no other networks, so a scan finds none.
 */
package com.galtedex.hardap.transport.action;

import com.galtedex.hardap.transport.model.WifiAPInfo;
import com.galtedex.hardap.transport.model.WirelessInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class WifiAPAction {
	private static final List<WifiAPInfo> sWifiAPInfos = new ArrayList<WifiAPInfo>();
	private static int sWifiFrequency = 0;

	public List<WifiAPInfo> getWifiAPInfo() throws XmlPullParserException, IOException {
		synchronized (WifiAPAction.class) {
			return new ArrayList<WifiAPInfo>(sWifiAPInfos);
		}
	}

	public boolean setWifiAP(WifiAPInfo wifiAPInfo) throws XmlPullParserException, IOException {
		synchronized (WifiAPAction.class) {
			for (int i = 0; i < sWifiAPInfos.size(); i++) {
				if (sWifiAPInfos.get(i).getSsid_id() == wifiAPInfo.getSsid_id()) {
					sWifiAPInfos.set(i, wifiAPInfo);
					return true;
				}
			}
			sWifiAPInfos.add(wifiAPInfo);
		}
		return true;
	}

	public boolean setWifiFrequency(int frequency) throws XmlPullParserException, IOException {
		synchronized (WifiAPAction.class) {
			sWifiFrequency = frequency;
		}
		return true;
	}

	public List<WirelessInfo> getWirelessInfo(String band) throws XmlPullParserException, IOException {
		return new ArrayList<WirelessInfo>();
	}
}
