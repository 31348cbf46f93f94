/*
 * Holds one process-wide AppInfo, created lazily through a holder class, that keeps a user code
 * and a version name. updateUserCode keeps the old value when the cursor is null or has no rows.
 */
package com.lorretec.webapp;

import android.content.pm.PackageInfo;
import android.database.Cursor;

public class AppInfo {
	//cibn数据库的统一联系信息
	public static final String AUTH="content://com.galtedex.cibn.info/cibnInfo";
	public volatile String userCode;
	public String versionName;

	private static class Singletom {
		static AppInfo instance = new AppInfo();
	}

	public static AppInfo getInstance() {
		return Singletom.instance;
	}

	public void updateUserCode(Cursor cursor) {
		if (null != cursor && cursor.moveToFirst()) {
			// Only column 0 of the first row is read, and later rows are ignored.
			userCode = cursor.getString(0);
		} 
	}
	
	public void setPackageInfo(PackageInfo pi) {
		versionName = pi.versionName;
	}
	
	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getUserCode() {
		return userCode;
	}
}
