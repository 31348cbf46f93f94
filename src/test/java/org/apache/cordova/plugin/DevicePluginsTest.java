/*
 * Exercises device-facing plugins through Bridge: broadcast registration and sending, named
 * preference storage, reading a text file, network cards and connectivity reports, wallpaper
 * offsets, moving the app to the background, drawing a QR code into a bitmap kept by id, and
 * opening detail addresses. Each test opens the engine itself and checks the answer lines, plus
 * Android state the plugin changed, read through Robolectric shadows. The Offsets shadow records
 * wallpaper offsets, which would otherwise reach only the window manager.
 */
package org.apache.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.graphics.Bitmap;
import android.os.IBinder;

import com.lorretec.appstore.MainActivity;

import java.io.File;
import java.io.FileWriter;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mkit.lib.MKJNIBitmap;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Broadcast, LocalStorage, ReadFile, NetworkManager, WallPaper, EventDispatcher, QRCode and
 * YouKuConfig.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePluginsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Keeps the wallpaper offsets set, which go to the window manager. */
	@Implements(WallpaperManager.class)
	public static class Offsets {
		/**
		 * Static and shared across tests, so the wallpaper test clears it before its calls.
		 */
		static final List<String> sSet = new ArrayList<String>();

		@Implementation
		protected void setWallpaperOffsets(IBinder windowToken, float xOffset, float yOffset) {
			// Float concatenation gives text like "0.5", the form the expected list uses.
			sSet.add(xOffset + "," + yOffset);
		}
	}

	private static JSONObject dispatched(String line, String id, String action) throws Exception {
		// A distribution line is "call _mkit_distributeBroadcast" then a JSON array of receiver
		// id, action and the message, which is itself a JSON string and so is parsed a second
		// time.
		JSONArray call = new JSONArray(line.substring("call _mkit_distributeBroadcast ".length()));
		assertEquals(id, call.getString(0));
		assertEquals(action, call.getString(1));
		return new JSONObject(call.getString(2));
	}

	@Test
	public void broadcastRegistersReceivesSendsAndUnregisters() throws Exception {
		Bridge.open();
		String filter = "{\"action\":[\"com.example.PLAY\"],\"dataScheme\":[]}";
		assertEquals(Arrays.asList("register OK \"OK\""), Bridge.call("Broadcast", "register", "[\"b1\"," + filter + "]"));
		List<String> sent = Bridge.call("Broadcast", "send", "[{\"action\":\"com.example.PLAY\",\"extra\":["
				+ "{\"key\":\"title\",\"value\":\"Jazz\",\"type\":\"String\"},{\"key\":\"track\",\"value\":\"3\",\"type\":\"Integer\"}]}]");
		// Two lines: send's own OK, then the delivery to receiver b1.
		assertEquals(2, sent.size());
		assertEquals("send OK \"OK\"", sent.get(0));
		JSONObject message = dispatched(sent.get(1), "b1", "com.example.PLAY");
		// The filter has no data scheme, so data is null; the Integer-typed track arrives as the
		// int 3.
		assertTrue(message.isNull("data"));
		assertEquals("Jazz", message.getJSONObject("extras").getString("title"));
		assertEquals(3, message.getJSONObject("extras").get("track"));

		// a sticky broadcast also reaches a receiver registered after it
		Bridge.call("Broadcast", "send", "[{\"action\":\"com.example.PLAY\",\"sticky\":true,\"extra\":[]}]");
		// The sticky broadcast is delivered to b2 as part of its register call.
		List<String> late = Bridge.call("Broadcast", "register", "[\"b2\"," + filter + "]");
		assertEquals("b2", new JSONArray(late.get(0).substring("call _mkit_distributeBroadcast ".length())).get(0));

		Bridge.call("Broadcast", "unregister", "[\"b1\"]");
		List<String> after = Bridge.call("Broadcast", "send", "[{\"action\":\"com.example.PLAY\",\"extra\":[]}]");
		// After b1 is unregistered, only b2 gets the send.
		assertEquals(2, after.size());
		dispatched(after.get(1), "b2", "com.example.PLAY");
		// Without an "extra" key the send fails with a JSON error.
		assertEquals(Arrays.asList("send JSON_EXCEPTION \"JSON error\""),
				Bridge.call("Broadcast", "send", "[{\"action\":\"com.example.PLAY\"}]"));
	}

	@Test
	public void localStorageSetsGetsRemovesAndCleansPreferencesByName() {
		Bridge.open();
		// "null" as the file name writes to the default "LocalStorage" file; "travel" is a
		// separate file, so city holds different values in each.
		Bridge.call("LocalStorage", "set", "[\"city\",\"Paris\",\"null\"]");
		Bridge.call("LocalStorage", "set", "[\"lang\",\"fr\",\"null\"]");
		Bridge.call("LocalStorage", "set", "[\"city\",\"Rome\",\"travel\"]");
		assertEquals("Paris", app.getSharedPreferences("LocalStorage", Context.MODE_PRIVATE).getString("city", null));
		assertEquals(Arrays.asList("get OK \"Rome\""), Bridge.call("LocalStorage", "get", "[\"city\",\"travel\"]"));

		// remove takes the file first and the key second, the reverse of get; city leaves the
		// default file while lang stays.
		assertEquals(Arrays.asList("remove OK \"OK\""), Bridge.call("LocalStorage", "remove", "[\" \",\"city\"]"));
		assertEquals(Arrays.asList("get OK null"), Bridge.call("LocalStorage", "get", "[\"city\",\"null\"]"));
		assertEquals(Arrays.asList("get OK \"fr\""), Bridge.call("LocalStorage", "get", "[\"lang\",\"null\"]"));
		// clean empties only the named file; an empty name reads from the default file, like
		// "null".
		Bridge.call("LocalStorage", "clean", "[\"travel\"]");
		assertEquals(Arrays.asList("get OK null"), Bridge.call("LocalStorage", "get", "[\"city\",\"travel\"]"));
		assertEquals(Arrays.asList("get OK \"fr\""), Bridge.call("LocalStorage", "get", "[\"lang\",\"\"]"));
	}

	@Test
	public void readFileGivesTheLinesOrTheDecodedText() throws Exception {
		Bridge.open();
		File file = new File(app.getFilesDir(), "data.txt");
		FileWriter writer = new FileWriter(file);
		// One line URL-encoded and one padded with spaces, so the two read modes give different
		// text.
		writer.write("Quick%20Notes\n  Big Clock  \n");
		writer.close();

		// getFileData keeps each line as written, while getAllData decodes "%20" to a space, trims
		// each line and joins them with no separator: "Quick Notes" plus "Big Clock".
		assertEquals(Arrays.asList("getFileData OK [{\"name\":\"Quick%20Notes\"},{\"name\":\"  Big Clock  \"}]"),
				Bridge.call("ReadFile", "getFileData", "[\"" + file + "\"]"));
		assertEquals(Arrays.asList("getAllData OK \"Quick NotesBig Clock\""),
				Bridge.call("ReadFile", "getAllData", "[\"" + file + "\"]"));
		// a file that cannot be read gets an error
		List<String> gone = Bridge.call("ReadFile", "getAllData", "[\"" + file + ".gone\"]");
		assertEquals(1, gone.size());
		assertTrue(gone.get(0), gone.get(0).startsWith("getAllData ERROR"));
	}

	@Test
	public void networkManagerListsCardsReadsAndWritesEthernetSettingsAndReportsConnectivity() throws Exception {
		Bridge.open();
		// The expected list is built from the JVM's own interfaces in the same order, skipping
		// those without a hardware address and writing the address as lowercase hex pairs joined
		// by "-".
		JSONArray cards = new JSONArray(Bridge.call("NetworkManager", "getAll", "[]").get(0).substring("getAll OK ".length()));
		List<String> expected = new ArrayList<String>();
		for (NetworkInterface card : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			byte[] mac = card.getHardwareAddress();
			if (mac != null) {
				expected.add(card.getName() + " " + String.format("%02x-%02x-%02x-%02x-%02x-%02x", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]));
			}
		}
		List<String> listed = new ArrayList<String>();
		for (int i = 0; i < cards.length(); i++) {
			listed.add(cards.getJSONObject(i).getString("networkCardName") + " " + cards.getJSONObject(i).getString("HardwareAddress"));
		}
		assertEquals(expected, listed);

		// Card 1 gets one address block and two DNS servers; getByIndex reads them back with type
		// "9", the value of TYPE_ETHERNET, and signal 0.
		Bridge.call("NetworkManager", "set", "[1,{\"ips\":[{\"ip\":\"192.168.1.20\",\"mask\":\"255.255.255.0\","
				+ "\"gateway\":\"192.168.1.1\"}],\"dns\":[\"8.8.8.8\",\"8.8.4.4\"]}]");
		assertEquals(Arrays.asList("getByIndex OK {\"type\":\"9\",\"ip\":\"192.168.1.20\",\"mask\":\"255.255.255.0\","
				+ "\"gateway\":\"192.168.1.1\",\"dns1\":\"8.8.8.8\",\"dns2\":\"8.8.4.4\",\"signal\":0}"),
				Bridge.call("NetworkManager", "getByIndex", "[1]"));

		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setBSSID("02:00:00:00:00:01");
		shadowOf(wifi).setRssi(-55);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// An RSSI of -55 is reported as 55, with the sign dropped.
		assertEquals(Arrays.asList("getSignal OK 55"), Bridge.call("NetworkManager", "getSignal", "[0]"));

		assertEquals(Arrays.asList("start OK \"*M-KIT:Listener:add*\" keep"), Bridge.call("NetworkManager", "start", "[]"));
		// Counting the lines first lets since(from) return only the listener's reports.
		int from = Bridge.since(0).size();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Ethernet is reported at level "100", while Wi-Fi uses the signal set above, "55".
		for (int type : new int[] { ConnectivityManager.TYPE_ETHERNET, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					type, 0, true, NetworkInfo.State.CONNECTED));
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			// Idling after each broadcast keeps the two reports in the same order as the states.
			ShadowLooper.idleMainLooper();
		}
		Bridge.call("NetworkManager", "stop", "[]");
		assertEquals(Arrays.asList("start OK {\"connect\":true,\"type\":\"ETHERNET\",\"level\":\"100\"} keep",
				"start OK {\"connect\":true,\"type\":\"WIFI\",\"level\":\"55\"} keep", "start OK \"*M-KIT:Listener:remove*\"",
				"stop OK \"OK\""), Bridge.since(from));
		// After stop this broadcast adds no line, so the next call shows only its own
		// invalid-action answer.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(Arrays.asList("connectAP INVALID_ACTION \"Invalid action\""),
				Bridge.call("NetworkManager", "connectAP", "[{}]"));
	}

	@Test
	@Config(shadows = Offsets.class)
	public void wallPaperMovesByPageOrThousandthsAndBackgroundLeavesTheMainScreen() {
		MainActivity main = Bridge.open();
		Offsets.sSet.clear();
		// The expected offsets: the arguments 1,2,0,1 give x 0.5 and y 0.0, and position 250 of
		// 1000 gives x 0.25 with y 1.0.
		assertEquals(Arrays.asList("offset OK \"OK\""), Bridge.call("WallPaper", "offset", "[1,2,0,1]"));
		assertEquals(Arrays.asList("position OK \"OK\""), Bridge.call("WallPaper", "position", "[250,1000]"));
		assertEquals(Arrays.asList("0.5,0.0", "0.25,1.0"), Offsets.sSet);

		// background finishes MainActivity and answers nothing; foreground answers nothing either.
		assertEquals(Collections.emptyList(), Bridge.call("EventDispatcher", "background", "[]"));
		assertTrue(main.isFinishing());
		assertEquals(Collections.emptyList(), Bridge.call("EventDispatcher", "foreground", "[]"));
	}

	@Test
	public void qrCodeIsDrawnKeptUnderAnIdSentBackAndReleased() {
		Bridge.open();
		// The size is a JSON object passed as one string; the answer is the bitmap's id on a kept
		// callback, then a notify.
		List<String> created = Bridge.call("QRCode", "create", "[\"{\\\"width\\\":200,\\\"height\\\":200,\\\"icon\\\":\\\"none.png\\\"}\"]");
		assertEquals(2, created.size());
		// The id is the quoted payload between "create OK" and "keep".
		String id = created.get(0).replaceAll("^create OK \"(.*)\" keep$", "$1");
		assertEquals("notify", created.get(1));
		Bitmap code = MKJNIBitmap.getBitmap(id);
		assertEquals(200, code.getWidth());

		// release takes no argument and recycles the kept bitmap.
		assertEquals(Collections.emptyList(), Bridge.call("QRCode", "release", "[]"));
		assertTrue(code.isRecycled());
		// An object without a size fails with a JSON error.
		assertEquals(Arrays.asList("create JSON_EXCEPTION \"JSON error\""), Bridge.call("QRCode", "create", "[\"{}\"]"));
	}

	@Test
	public void youKuConfigOpensAPartnerDetailOrPageAndAnswersFalseWithoutOne() {
		Bridge.open();
		// The provider and show ids become the detail address and its providerId extra: 77 goes
		// into the address and "9" into the extra.
		assertEquals(Arrays.asList("startDetail OK \"true\""), Bridge.call("YouKuConfig", "startDetail", "[\"9\",\"77\",\"tv\"]"));
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals("ykew://detail?showid=77", detail.getDataString());
		assertEquals("9", detail.getStringExtra("providerId"));
		assertEquals(Arrays.asList("startActivity OK \"true\""), Bridge.call("YouKuConfig", "startActivity", "[\"channel?cid=97\"]"));
		assertEquals("ykew://channel?cid=97", shadowOf(app).getNextStartedActivity().getDataString());

		// An empty provider id or an empty path answers "false"; startList is unknown and answers
		// nothing.
		assertEquals(Arrays.asList("startDetail OK \"false\""), Bridge.call("YouKuConfig", "startDetail", "[\"\",\"77\",\"tv\"]"));
		assertEquals(Arrays.asList("startActivity OK \"false\""), Bridge.call("YouKuConfig", "startActivity", "[\"\"]"));
		assertEquals(Collections.emptyList(), Bridge.call("YouKuConfig", "startList", "[]"));
	}
}
