/*
 * Stand-in for the home gateway (hardware access point) that the hardap test screen talks to; the
 * device can't be had. It keeps the WAN setting it is given in memory and answers it back.
 */
package com.galtedex.hardap.transport.action;

import com.galtedex.hardap.transport.model.SysparameterInfo;
import com.galtedex.hardap.transport.model.VersionInfo;
import com.galtedex.hardap.transport.model.WanInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class SysInfo {
	private static WanInfo sWanInfo = new WanInfo();

	public VersionInfo getVersionInfo() throws XmlPullParserException, IOException {
		VersionInfo versionInfo = new VersionInfo();
		versionInfo.setHardware("gateway stand-in");
		versionInfo.setSoftware("gateway stand-in");
		return versionInfo;
	}

	public List<SysparameterInfo> getSysparameter() throws XmlPullParserException, IOException {
		List<SysparameterInfo> list = new ArrayList<SysparameterInfo>();
		list.add(new SysparameterInfo());
		return list;
	}

	public WanInfo getWanInfo() throws XmlPullParserException, IOException {
		synchronized (SysInfo.class) {
			return sWanInfo;
		}
	}

	public WanInfo getWanInfoCurrent() throws XmlPullParserException, IOException {
		return getWanInfo();
	}

	public boolean setWan(WanInfo wanInfo) throws XmlPullParserException, IOException {
		synchronized (SysInfo.class) {
			sWanInfo = wanInfo;
		}
		return true;
	}
}
