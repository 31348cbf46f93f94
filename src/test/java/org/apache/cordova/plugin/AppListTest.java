/*
 * Exercises the AppList and AppListener plugins through Bridge against packages installed into
 * Robolectric's package manager. It lists all apps or only user apps, reads an app's details, asks
 * for install and uninstall through started intents, and then checks the listener's reports for
 * added, removed and changed packages. Each answer line has the form "<action> <status>
 * <payload>", with "keep" added while the callback stays open, and the same static app list serves
 * both plugins, so their order of calls matters.
 */
package org.apache.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import com.lorretec.appstore.MainActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * AppList and AppListener share AppList's static list of launcher apps, so one test covers both.
 */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {

	/**
	 * The JSON entry getAppList is expected to emit for one package. The name comes from the label
	 * Bridge.install gives, with its space shown as "+": "com.example.notes" gives "notes+app".
	 */
	private static String app(String pkg) {
		return "{\"iconName\":\"DataRes:\\/\\/" + pkg + ".png\",\"name\":\"" + pkg.substring(pkg.lastIndexOf('.') + 1)
				+ "+app\",\"package\":\"" + pkg + "\"}";
	}

	/**
	 * The package travels in a "package:" data URI, the form the listener reads the name from.
	 */
	private static void packageBroadcast(String action, String pkg) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
	}

	@Test
	public void listsAppsGivesDetailsAsksToInstallOrUninstallAndReportsPackageChanges() throws Exception {
		Bridge.install("com.example.notes", 0);
		// FLAG_SYSTEM makes settings a system app, so the "false" argument below leaves it out.
		Bridge.install("com.example.settings", ApplicationInfo.FLAG_SYSTEM);
		MainActivity main = Bridge.open();

		// An empty argument lists every app; the whole list comes back as one line.
		List<String> all = Bridge.call("AppList", "getAppList", "[\"\"]");
		assertEquals(1, all.size());
		for (String pkg : new String[] { "com.example.notes", "com.example.settings" }) {
			assertEquals(all.get(0), true, all.get(0).contains(app(pkg)));
		}
		List<String> users = Bridge.call("AppList", "getAppList", "[\"false\"]");
		assertEquals(users.get(0), true, users.get(0).contains(app("com.example.notes")));
		assertEquals(users.get(0), false, users.get(0).contains("com.example.settings"));
		assertEquals(Arrays.asList("getInstalledByName OK " + app("com.example.notes")),
				Bridge.call("AppList", "getInstalledByName", "[\"com.example.notes\"]"));
		// installTime is epoch 0 formatted with the default time zone, so the expected text is
		// built the same way and holds in any zone.
		assertEquals(Arrays.asList("getDetails OK {\"updateTime\":\"2024-05-06 15:04:05\",\"version\":3,"
				+ "\"versionName\":\"1.2\",\"installTime\":\"" + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new java.util.Date(0)) + "\",\"package\":\"com.example.notes\"}"),
				Bridge.call("AppList", "getDetails", "[\"com.example.notes\"]"));

		Bridge.call("AppList", "installApk", "[\"/sdcard/notes.apk\"]");
		// installApk's answer is not checked; the result is the VIEW intent with a file URI and
		// the APK MIME type.
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file:///sdcard/notes.apk", install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		Bridge.call("AppList", "uninstallApk", "[\"com.example.notes\"]");
		Intent uninstall = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.notes", uninstall.getDataString());

		assertEquals(Arrays.asList("start OK \"*M-KIT:Listener:add*\" keep"), Bridge.call("AppListener", "start", "[]"));
		Bridge.install("com.example.racer", 0);
		// Counting the lines so far lets since(events) return only the listener's reports.
		int events = Bridge.since(0).size();
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.racer");
		// The package is deleted before its REMOVED broadcast so the list the listener reads again
		// no longer holds it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.notes");
		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes");
		packageBroadcast(Intent.ACTION_PACKAGE_CHANGED, "com.example.settings");
		// Every report on start's callback is followed by a "notify" line.
		assertEquals(Arrays.asList("start OK {\"status\":\"install\",\"package\":\"com.example.racer\"} keep", "notify",
				"start OK {\"status\":\"uninstall\",\"package\":\"com.example.notes\"} keep", "notify",
				"start OK {\"status\":\"changed\",\"package\":\"com.example.settings\"} keep", "notify"), Bridge.since(events));
		// the list was read again on each change
		String now = Bridge.call("AppList", "getAppList", "[\"false\"]").get(0);
		assertEquals(now, true, now.contains(app("com.example.racer")));
		assertEquals(now, false, now.contains("com.example.notes"));

		// A second start while the listener runs is refused.
		assertEquals(Arrays.asList("start ERROR \"App listener already running.\""), Bridge.call("AppListener", "start", "[]"));
		// stop first closes start's callback with a remove marker, then answers for itself.
		assertEquals(Arrays.asList("start OK \"*M-KIT:Listener:remove*\"", "notify", "stop OK \"OK\""),
				Bridge.call("AppListener", "stop", "[]"));
		// With the listener stopped this broadcast adds no line, so the next call shows only its
		// own invalid-action answer.
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.racer");
		assertEquals(Arrays.asList("getAppLists INVALID_ACTION \"Invalid action\""), Bridge.call("AppList", "getAppLists", "[]"));
	}
}
