package com.lorretec.webapp.activity;

/**
 * The JSON message of the call manager's showwindow broadcast (extra "msg"), read with Gson;
 * type "phoneCalling" makes VasBrowserActivity report the current page.
 */
public class CallInfo {

	private String type;

	public String getType() {
		return type;
	}
}
