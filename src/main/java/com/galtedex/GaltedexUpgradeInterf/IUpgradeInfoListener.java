/*
 * Callback through which UpgradeRequestData hands over the parsed server reply, or null when the
 * request fails with an error.
 */
package com.galtedex.GaltedexUpgradeInterf;

import com.galtedex.ParseJson.UpgradeInfo;

public interface IUpgradeInfoListener {
	
	/**
	 * 返回服务器返回的升级信息
	 * @param upgradeInfo
	 */
	public void getUpgradeInfo(UpgradeInfo upgradeInfo);
}
