/*
 * Holds one tab state's style; status has no getter and is visible only through toString.
 */
package com.galtedex.download.model;

/**
 * How a tab looks in one state (status), e.g. {"status":0,"bgImage":".."}.
 */
public class TabStatusStyle {
	private int status;
	private String bgImage;

	public String getBgImage() {
		return bgImage;
	}

	@Override
	public String toString() {
		return "TabStatusStyle [status=" + status + ", bgImage=" + bgImage + "]";
	}
}
