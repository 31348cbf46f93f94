/*
 * Stand-in for the home gateway's DHCP settings; the device can't be had. It keeps the settings it
 * is given in memory and answers them back.
 */
package com.galtedex.hardap.transport.action;

import com.galtedex.hardap.transport.model.DHCPInfo;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class DHCPAction {
	private static DHCPInfo sDhcpInfo = new DHCPInfo();

	public DHCPInfo getDhcpInfo() throws XmlPullParserException, IOException {
		synchronized (DHCPAction.class) {
			return sDhcpInfo;
		}
	}

	public boolean setDhcp(DHCPInfo dhcpInfo) throws XmlPullParserException, IOException {
		synchronized (DHCPAction.class) {
			sDhcpInfo = dhcpInfo;
		}
		return true;
	}
}
