// Stand-in for com.galtedex.auth.helper.AuthHelper of the sign-in SDK (not available), which gives
// the service addresses (JSON for AddressData) kept from the device's last sign-in. The sign-in
// stand-in (AuthManager) keeps none, so the box holds only the addresses set into AddressData.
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
