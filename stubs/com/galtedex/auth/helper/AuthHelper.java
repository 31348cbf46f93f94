// Stand-in for com.galtedex.auth.helper.AuthHelper of the sign-in SDK (not available), which gives
// the service addresses (JSON for AddressData) kept from the device's last sign-in. Here the box
// keeps the addresses handed to setAddressUrls (standing for what a sign-in last brought back), in
// this stand-in's own SharedPreferences; the sign-in stand-in (AuthManager) answers with them.
package com.galtedex.auth.helper;

import android.content.Context;

public class AuthHelper {
	private static final String PREFS = "galtedex_auth";
	private static final String KEY_ADDRESS_URLS = "addressUrls";

	/**
	 * @return the address JSON kept on the box, "" when it holds none
	 */
	public static String getAddressUrls(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ADDRESS_URLS, "");
	}

	/**
	 * Keeps the address JSON (AddressData's field names as keys) as the box's addresses; "" forgets them.
	 */
	public static void setAddressUrls(Context context, String json) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_ADDRESS_URLS, json).commit();
	}
}
