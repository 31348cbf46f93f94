// Stand-in for com.galtedex.auth.helper.AuthHelper of the sign-in SDK (not available), which gives
// the service addresses (JSON for AddressData) kept from the device's last sign-in. No sign-in can
// succeed here (see AuthManager), so none are kept.
package com.galtedex.auth.helper;

import android.content.Context;

public class AuthHelper {

	/**
	 * @return the address JSON, here always "" (no addresses)
	 */
	public static String getAddressUrls(Context context) {
		return "";
	}
}
