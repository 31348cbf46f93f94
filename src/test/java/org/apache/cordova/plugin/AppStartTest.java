/*
 * Checks that AppStart and AppLauncher start an activity by class name, a package by name,
 * component, intent-style extras or URI, and an action, answering "true" or "false" as a quoted
 * string. The started helper reads the intent each call produced, draining the shadow's queue
 * after the main looper has run the play-record broadcast, so every call starts from an empty
 * queue. The last test covers IntentConfig.startAction, which starts an intent URI as an activity
 * or, when asked, sends it as a broadcast.
 */
package org.apache.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lorretec.appstore.activity.AppDetailActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * AppStart and AppLauncher (the same actions; AppLauncher also reports a started package) and
 * IntentConfig.startAction.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	/**
	 * Each extra names its type; "Integer" makes count an int extra, so getIntExtra reads 2. Its
	 * quotes are escaped wherever it is passed as one string argument.
	 */
	private static final String EXTRAS = "[{\"key\":\"packageName\",\"value\":\"com.example.notes\",\"type\":\"String\"},"
			+ "{\"key\":\"count\",\"value\":\"2\",\"type\":\"Integer\"}]";

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Expects exactly one answer line ending in OK "<expected>", runs pending broadcasts, then
	 * drains every started intent and keeps the last one handed out, which is the plugin's own
	 * start. Returns null when nothing was started.
	 */
	private Intent started(List<String> answer, String expected) {
		assertEquals(1, answer.size());
		assertEquals(answer.get(0), true, answer.get(0).endsWith(" OK \"" + expected + "\""));
		// AppLauncher's play record reaches RunAppReceiver, which runs the app once more after it:
		// the plugin's own start is the oldest (the shadow hands out the newest first)
		shadowOf(Looper.getMainLooper()).idle();
		Intent first = null;
		// Draining the whole queue keeps intents from one call out of the next call's check.
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
			first = next;
		}
		return first;
	}

	@Test
	public void bothStartAnActivityByClassAPackageBySpecAndAnAction() {
		Bridge.install("com.example.notes", 0);
		Bridge.open();
		for (String plugin : new String[] { "AppStart", "AppLauncher" }) {
			// The class name carries a trailing ";" and the extras follow as the second argument.
			Intent byClass = started(Bridge.call(plugin, "startActivity", "[\"" + AppDetailActivity.class.getName()
					+ ";\",\"" + EXTRAS.replace("\"", "\\\"") + "\"]"), "true");
			assertEquals(AppDetailActivity.class.getName(), byClass.getComponent().getClassName());
			assertEquals("com.example.notes", byClass.getStringExtra("packageName"));
			assertEquals(2, byClass.getIntExtra("count", 0));

			// A bare package name resolves to the launcher activity Bridge.install registered,
			// <pkg>.Main.
			Intent launcher = started(Bridge.call(plugin, "startPackage", "[\"com.example.notes\"]"), "true");
			assertEquals("com.example.notes.Main", launcher.getComponent().getClassName());
			// The "pkg/.Main" short form expands the leading dot into the package name.
			Intent component = started(Bridge.call(plugin, "startPackage", "[\"com.example.notes/.Main\"]"), "true");
			assertEquals("com.example.notes/com.example.notes.Main", component.getComponent().flattenToString());
			// "S." entries are string extras: S.package picks the launcher activity and the other
			// entries ride along.
			Intent withExtras = started(Bridge.call(plugin, "startPackage",
					"[\"S.package=com.example.notes;S.from=store;\"]"), "true");
			assertEquals("com.example.notes.Main", withExtras.getComponent().getClassName());
			assertEquals("store", withExtras.getStringExtra("from"));
			// An address with a scheme becomes a VIEW intent carrying that address as data.
			Intent detail = started(Bridge.call(plugin, "startPackage", "[\"ykew://detail?showid=7\"]"), "true");
			assertEquals(Intent.ACTION_VIEW, detail.getAction());
			assertEquals("ykew://detail?showid=7", detail.getDataString());

			Intent action = started(Bridge.call(plugin, "startAction", "[\"com.example.OPEN;\",\"" + EXTRAS.replace("\"", "\\\"") + "\"]"), "true");
			assertEquals("com.example.OPEN", action.getAction());
			assertEquals(2, action.getIntExtra("count", 0));
		}
		// AppLauncher reports each package it started (by package name and by S.package)
		List<Intent> played = shadowOf(app).getBroadcastIntents();
		// Two records only: AppLauncher reports the bare-name start and the S.package start, while
		// starts by class, component, address or action send none, and AppStart sends none at all.
		assertEquals(2, played.size());
		for (Intent record : played) {
			assertEquals("com.lorretec.AppPlayRecord", record.getAction());
			assertEquals("com.example.notes", record.getStringExtra("packageName"));
		}
	}

	@Test
	public void aPackageThatIsNotInstalledOrAnUnknownClassAnswersFalse() {
		Bridge.open();
		for (String plugin : new String[] { "AppStart", "AppLauncher" }) {
			started(Bridge.call(plugin, "startActivity", "[\"com.example.NoSuchActivity\"]"), "false");
			started(Bridge.call(plugin, "startPackage", "[\"com.example.gone\"]"), "false");
			// Null shows that nothing at all was started, not merely that the answer was false.
			assertNull(started(Bridge.call(plugin, "startPackage", "[\"S.package=com.example.gone;S.from=store\"]"), "false"));
			assertEquals(Arrays.asList("start INVALID_ACTION \"Invalid action\""), Bridge.call(plugin, "start", "[]"));
			// a detail address that no installed app opens
			shadowOf(app).checkActivities(true);
			started(Bridge.call(plugin, "startPackage", "[\"ykew://detail?showid=7\"]"), "false");
		}
		// No play record is sent when a start fails.
		assertEquals(0, shadowOf(app).getBroadcastIntents().size());
	}

	@Test
	public void intentConfigStartsAnIntentUriAsActivityOrSendsItAsBroadcast() {
		Bridge.open();
		// The argument is in intent-URI form: "action=" sets the action and "S." adds a string
		// extra; startAction sends no answer.
		assertEquals(Collections.emptyList(), Bridge.call("IntentConfig", "startAction",
				"[\"action=com.example.OPEN;S.classlist_id=5;\"]"));
		Intent activity = shadowOf(app).getNextStartedActivity();
		assertEquals("com.example.OPEN", activity.getAction());
		assertEquals("5", activity.getStringExtra("classlist_id"));
		// The flags are exactly NEW_TASK and CLEAR_TOP, nothing more.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, activity.getFlags());

		// S.broadcast=true sends the intent instead of starting it, and S.data becomes its data
		// URI.
		Bridge.call("IntentConfig", "startAction", "[\"action=com.example.SHOW;S.broadcast=true;S.data=app://notes\"]");
		Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.example.SHOW", broadcast.getAction());
		assertEquals("app://notes", broadcast.getDataString());
		assertNull(shadowOf(app).getNextStartedActivity());
		// an unknown action is taken and answers nothing
		assertEquals(Collections.emptyList(), Bridge.call("IntentConfig", "start", "[]"));
	}
}
