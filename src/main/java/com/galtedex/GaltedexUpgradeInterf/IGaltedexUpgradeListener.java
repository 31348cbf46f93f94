package com.galtedex.GaltedexUpgradeInterf;

import com.galtedex.ParseJson.UpgradeInfo;

/**
 * Callback for the result of an upgrade check; status is passed through as an int.
 */
public interface IGaltedexUpgradeListener {
	
	/**
	 * 升级返回回调接口
	 * @param status
	 * @param upgradeInfo
	 */
	public void onUpgradeReturn(int status, UpgradeInfo upgradeInfo);
}
