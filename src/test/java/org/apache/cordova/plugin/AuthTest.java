/*
 * Checks the AddressAdapter and Authentication plugins after AuthHelper has stored two addresses
 * before each test. A successful start sends the stored JSON to the success callback and later
 * reads answer each address by key; a failed start sends a numeric code and leaves the reads
 * empty. The callback names come from the call's last arguments, and each notify line carries "S"
 * and the text.
 */
package org.apache.cordova.plugin;

import static org.junit.Assert.assertEquals;

import com.galtedex.auth.helper.AuthHelper;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * AddressAdapter and Authentication through the sign-in stand-in, which succeeds with the
 * addresses the box keeps (AuthHelper).
 */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {
	private static final String STORE = "http://127.0.0.1:8080/api/";
	private static final String SEARCH = "http://127.0.0.1:8081/search";
	/**
	 * addressGet and authGet map "appStore" and "search" to the two addresses inside this JSON.
	 */
	private static final String HELD = "{\"appstoreServerAddress\":\"" + STORE + "\",\"searchAddress\":\"" + SEARCH + "\"}";

	@Before
	public void theBoxHoldsTwoAddresses() {
		Bridge.open();
		AuthHelper.setAddressUrls(RuntimeEnvironment.getApplication(), HELD);
	}

	@Test
	public void addressAdapterHandsBackTheAddressesOrItsFailureCode() {
		// The last three arguments name the callbacks, which is why the lines read "notify ok",
		// "notify log" and "notify fail".
		assertEquals(Arrays.asList("notify log S 授权已经开始", "notify ok S " + HELD), Bridge.call("AddressAdapter",
				"startAdapterAddress", "[\"http://127.0.0.1:1/iuc\",\"2.0\",\"\",\"cibn\",\"3\",\"ok\",\"log\",\"fail\"]"));
		assertEquals(Arrays.asList("addressGet OK " + JSONObject.quote(STORE)), Bridge.call("AddressAdapter", "addressGet", "[\"appStore\"]"));
		assertEquals(Arrays.asList("addressGet OK " + JSONObject.quote(SEARCH)), Bridge.call("AddressAdapter", "addressGet", "[\"search\"]"));
		// A key the stored JSON lacks answers a bare null, not a quoted string.
		assertEquals(Arrays.asList("addressGet OK null"), Bridge.call("AddressAdapter", "addressGet", "[\"ads\"]"));
		assertEquals(Collections.emptyList(), Bridge.call("AddressAdapter", "addressStop", "[]"));

		// An empty first argument fails with code 2 on the fail callback.
		assertEquals(Arrays.asList("notify log S 授权已经开始", "notify log S IUC地址为null", "notify fail S 2"),
				Bridge.call("AddressAdapter", "startAdapterAddress", "[\"\",\"2.0\",\"\",\"iepg\",\"3\",\"ok\",\"log\",\"fail\"]"));
		// After a failed start the store address reads as an empty string, not the value stored
		// before.
		assertEquals(Arrays.asList("addressGet OK \"\""), Bridge.call("AddressAdapter", "addressGet", "[\"appStore\"]"));
		assertEquals(Collections.emptyList(), Bridge.call("AddressAdapter", "addressSet", "[]"));
	}

	@Test
	public void authenticationSendsAddressesAndFailureCodesToOneCallback() {
		// Authentication sends addresses and failure codes to the one "res" callback.
		assertEquals(Arrays.asList("notify log S 授权已经开始: ", "notify res S " + HELD), Bridge.call("Authentication",
				"authStart", "[\"\",\"http://127.0.0.1:1/iuc\",\"false\",\"cibn\",\"3\",\"res\",\"log\"]"));
		assertEquals(Arrays.asList("authGet OK " + JSONObject.quote(STORE)), Bridge.call("Authentication", "authGet", "[\"appStore\"]"));
		assertEquals(Collections.emptyList(), Bridge.call("Authentication", "authStop", "[]"));

		// With the third argument "true" instead of "false" the start fails with code 3.
		assertEquals(Arrays.asList("notify log S 授权已经开始: ", "notify log S CIBN地址为null: ", "notify res S 3"),
				Bridge.call("Authentication", "authStart", "[\"\",\"http://127.0.0.1:1/iuc\",\"true\",\"cibn\",\"3\",\"res\",\"log\"]"));
		// Clearing the stored addresses and passing an unreachable first address gives code 19.
		AuthHelper.setAddressUrls(RuntimeEnvironment.getApplication(), "");
		assertEquals(Arrays.asList("notify log S 授权已经开始: ", "notify log S 网路不通: ", "notify res S 19"),
				Bridge.call("Authentication", "authStart", "[\"http://127.0.0.1:2/cibn\",\"http://127.0.0.1:1/iuc\",\"\",\"cibn\",\"3\",\"res\",\"log\"]"));
		assertEquals(Arrays.asList("authGet OK \"\""), Bridge.call("Authentication", "authGet", "[\"appStore\"]"));
	}
}
