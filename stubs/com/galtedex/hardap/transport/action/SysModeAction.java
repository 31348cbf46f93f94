/*
 * Stand-in for the home gateway's system mode; the device can't be had. It keeps the mode it is
 * given in memory and answers it back.
 */
package com.galtedex.hardap.transport.action;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class SysModeAction {
	private static int sSysMode = 0;

	public boolean setSysMode(int mode) throws XmlPullParserException, IOException {
		synchronized (SysModeAction.class) {
			sSysMode = mode;
		}
		return true;
	}

	public int getSysMode() throws XmlPullParserException, IOException {
		synchronized (SysModeAction.class) {
			return sSysMode;
		}
	}
}
