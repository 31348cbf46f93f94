/*
 * Callback contract for reporting a download URL, a progress value and an upgrade status.
 */
package com.galtedex.GaltedexUpgradeInterf;

public interface IUpgradeDownloadListener {
	public void getDownloadUrl(String mUrl);
	
	public void getDownloadProgress(int progress);
	
	public void getGradeStatus(int iStatus);
}
