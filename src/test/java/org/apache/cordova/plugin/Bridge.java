/*
 * Calls the engine plugins the way the HTML5 UI does and reads back the lines MKit keeps of what
 * it sent to JavaScript. open clears those lines after starting MainActivity, call and since slice
 * them by index after running the main looper, and await polls them for a given text. install
 * registers a package whose launcher activity is <pkg>.Main, which the plugin tests resolve and
 * list.
 */
package org.apache.cordova.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.galtedex.Loopers;
import com.lorretec.appstore.MainActivity;

import org.mkit.engine.MKit;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The engine bridge as the HTML5 UI uses it: each call goes through MKit.execute with the action as
 * its callback id, and what reaches JavaScript is read from the lines MKit keeps.
 */
final class Bridge {

	/** Opens MainActivity, the engine, and forgets what was sent to JavaScript before. */
	static MainActivity open() {
		// Cleared after setup, so startup messages never count toward a test's lines.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MKit.getJsMessages().clear();
		return main;
	}

	/** One call; returns the lines sent to JavaScript until the main looper is idle. */
	static List<String> call(String service, String action, String args) {
		// The action doubles as the callback id, so every answer line starts with the action's
		// name.
		int from = MKit.getJsMessages().size();
		MKit.getInstance().execute(service, action, args, action);
		return since(from);
	}

	/** The lines sent to JavaScript after the main looper has run what is due. */
	static List<String> since(int from) {
		// Idling first runs posted work, so answers delivered through the main looper are
		// included.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> lines = MKit.getJsMessages();
		// The copy is taken under the list's lock, so a line added meanwhile by another thread
		// cannot break subList; the caller gets a list that no longer changes.
		synchronized (lines) {
			return new ArrayList<String>(lines.subList(from, lines.size()));
		}
	}

	/** Runs the main looper until a line sent to JavaScript contains text (at most 20 s); that line. */
	static String await(final String text) throws InterruptedException {
		Loopers.idleUntil(() -> line(text) != null);
		return line(text);
	}

	private static String line(String text) {
		// Every line since the start is searched, so a match sent before the current call also
		// counts.
		for (String line : since(0)) {
			if (line.contains(text)) {
				return line;
			}
		}
		return null;
	}

	/**
	 * Installs a package whose activity <pkg>.Main is its launcher activity, version 3 ("1.2"),
	 * installed at 0 and updated 2024-05-06 15:04:05 local time.
	 */
	static void install(String pkg, int flags) {
		// set leaves the milliseconds of the current time in place; second-precision formatting of
		// the update time is unaffected.
		Calendar updated = Calendar.getInstance();
		updated.set(2024, Calendar.MAY, 6, 15, 4, 5);
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = 3;
		info.versionName = "1.2";
		info.firstInstallTime = 0;
		info.lastUpdateTime = updated.getTimeInMillis();
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.flags = flags;
		// The label is the last package segment plus " app", the name AppListTest expects.
		info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1) + " app";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Adding the activity with a MAIN/LAUNCHER filter is what lets a bare package name resolve
		// to <pkg>.Main.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
	}
}
