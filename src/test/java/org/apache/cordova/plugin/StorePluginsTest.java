/*
 * Runs the AppDetailConfig and TopicConfig plugin actions under Robolectric through Bridge, and
 * checks the lines each action answers with, either at once or later. Before each test,
 * FreshDownloads.forThisTest is called, the store server is started with Screens.startStore, and
 * Bridge is opened; the server is stopped after each test. requestUpdate and the download actions
 * answer later, so a test waits before reading the result, either with Loopers.idleUntil on a
 * manager's state or with Bridge.await on a line's text. Tests that download first give /data free
 * room and connect the download service. Installs and uninstalls show up as activities started on
 * the application's shadow.
 */
package org.apache.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.galtedex.Loopers;
import com.lorretec.appstore.activity.Screens;
import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.download.aidl.FreshDownloads;
import com.lorretec.appstore.manager.AppControlManager;
import com.lorretec.appstore.manager.SubjectManager;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import standin.StoreServer;

/**
 * AppDetailConfig and TopicConfig against the store server stand-in, TopicConfig's downloads
 * through the download service the application binds.
 */
@RunWith(RobolectricTestRunner.class)
public class StorePluginsTest {
	/**
	 * The package the store server answers for with the detail named Quick Notes, and the first
	 * app in subject 1's list; most calls below ask about it.
	 */
	private static final String NOTES = "com.example.notes";

	/**
	 * Robolectric's application: its shadow records started activities, so installs and uninstalls
	 * are checked by peeking for the next one and then taking it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set before each test and stopped after it; the failed-download test makes it hold back
	 * files.
	 */
	private StoreServer server;

	@Before
	public void pointTheStoreAtTheStandIn() throws Exception {
		FreshDownloads.forThisTest();
		server = Screens.startStore();
		Bridge.open();
	}

	@After
	public void stopTheStandIn() {
		server.stop();
	}

	/** The download service bound as the application binds it; the device has room on /data, no SD card. */
	private void bindTheDownloadService() throws Exception {
		// The arguments are path, block count, free blocks and available blocks: 1000 blocks on
		// /data with 900 free and available, and no other path is registered.
		ShadowStatFs.registerStats("/data", 1000, 900, 900);
		Screens.connectDownloadService();
	}

	/**
	 * Calls an action that must answer with exactly one line, and parses what follows its
	 * "<action> OK " prefix as JSON; for getLocalAppInfo the first 19 characters are dropped. A
	 * line with any other prefix is cut at the same length and then fails to parse.
	 */
	private static JSONObject answer(String service, String action, String args) throws Exception {
		List<String> lines = Bridge.call(service, action, args);
		assertEquals(1, lines.size());
		return new JSONObject(lines.get(0).substring((action + " OK ").length()));
	}

	@Test
	public void appDetailConfigCachesAnAppsDetailAndReportsTheStatusOfAnUpdateList() throws Exception {
		// Nothing is held for the package yet, so the answer is the JSON string "" rather than an
		// object.
		assertEquals(Arrays.asList("getLocalAppInfo OK \"\""), Bridge.call("AppDetailConfig", "getLocalAppInfo", "[\"" + NOTES + "\"]"));
		// requestUpdate answers nothing itself; the fetch completes while the loopers run, so the
		// test idles until AppControlManager holds the detail.
		assertEquals(Collections.emptyList(), Bridge.call("AppDetailConfig", "requestUpdate", "[\"" + NOTES + "\"]"));
		Loopers.idleUntil(() -> AppControlManager.getInstant().getLocalAppInfo(NOTES) != null);
		JSONObject notes = answer("AppDetailConfig", "getLocalAppInfo", "[\"" + NOTES + "\"]");
		assertEquals("Quick Notes", notes.getString("name"));
		// The logo is saved to a local file, and its path is listed first in localAppLogos.
		assertTrue(new File(notes.getJSONArray("localAppLogos").getString(0)).exists());
		File detail = new File(AppControlManager.getLocalSavePath(), NOTES + ".json");
		// The detail is also stored as com.example.notes.json in the local save path, and that
		// JSON matches what getLocalAppInfo answers.
		assertEquals(notes.toString(), new JSONObject(new String(java.nio.file.Files.readAllBytes(detail.toPath()), "UTF-8")).toString());

		// Registering answers nothing; later statuses arrive as lines of the form
		// registerDownloadStatus OK <json> keep.
		assertEquals(Collections.emptyList(), Bridge.call("AppDetailConfig", "registerDownloadStatus", "[]"));
		// Three entries, of types app, subject and game; only the app and the subject are awaited
		// below.
		Bridge.call("AppDetailConfig", "downloadUpdateList", "[[{\"id\":\"com.example.clock\",\"type\":\"app\"},"
				+ "{\"id\":\"2\",\"type\":\"subject\"},{\"id\":\"x\",\"type\":\"game\"}]]");
		// The regex strips the prefix and the trailing keep, leaving the status JSON: status 1,
		// with the app's detail in data.
		JSONObject clock = new JSONObject(Bridge.await("\"id\":\"com.example.clock\"").replaceAll("^registerDownloadStatus OK (.*) keep$", "$1"));
		assertEquals(1, clock.getInt("status"));
		assertEquals("Big Clock", clock.getJSONObject("data").getString("name"));
		// A subject's status carries its whole app list, and the second item is the racer app.
		JSONObject subject = new JSONObject(Bridge.await("\"id\":\"2\",\"type\":\"subject\"").replaceAll("^registerDownloadStatus OK (.*) keep$", "$1"));
		assertEquals("com.example.racer", subject.getJSONObject("data").getJSONArray("resultList").getJSONObject(1).getString("appFilePackage"));
		// the list replaces the apps held: notes, not in it, is dropped
		assertEquals(Arrays.asList("getLocalAppInfo OK \"\""), Bridge.call("AppDetailConfig", "getLocalAppInfo", "[\"" + NOTES + "\"]"));
		// Dropping the app also deletes its cached detail file.
		assertFalse(detail.exists());

		assertEquals(Collections.emptyList(), Bridge.call("AppDetailConfig", "unRegisterDownloadStatus", "[]"));
		// The count of lines Bridge has seen so far, so since(before) returns only the lines that
		// come after it.
		int before = Bridge.since(0).size();
		Bridge.call("AppDetailConfig", "downloadUpdateList", "[[{\"id\":\"com.example.player\",\"type\":\"app\"}]]");
		// The fetch still happens, because the manager then holds the player app, but with no
		// listener registered no line is sent.
		Loopers.idleUntil(() -> AppControlManager.getInstant().getLocalAppInfo("com.example.player") != null);
		assertEquals(Collections.emptyList(), Bridge.since(before));
		// an unknown action answers nothing
		assertEquals(Collections.emptyList(), Bridge.call("AppDetailConfig", "getRemoteAppInfo", "[]"));
	}

	@Test
	public void topicConfigServesASubjectAndTheStatusOfItsAppsToItsListeners() throws Exception {
		bindTheDownloadService();
		// Subject 1 is not held yet, so getContent answers the empty JSON string.
		assertEquals(Arrays.asList("getContent OK \"\""), Bridge.call("TopicConfig", "getContent", "[\"1\",0,10]"));
		assertEquals(Collections.emptyList(), Bridge.call("TopicConfig", "requestUpdate", "[\"1\"]"));
		// Waits until SubjectManager holds subject 1 after the fetch that requestUpdate started.
		Loopers.idleUntil(() -> SubjectManager.getInstant().getLocalLatestSubject("1", 0, 0) != null);
		JSONObject subject = answer("TopicConfig", "getContent", "[\"1\",0,10]");
		// Subject 1 lists three apps with notes first, and its poster background is saved as a
		// local file.
		assertEquals(3, subject.getJSONArray("resultList").length());
		assertEquals(NOTES, subject.getJSONArray("resultList").getJSONObject(0).getString("appFilePackage"));
		assertTrue(new File(subject.getJSONObject("localPoster").getString("background")).exists());

		// Status 6 with progress -1 is what an app never asked to download reports; the failed
		// downloads and installs below report the same.
		String notAsked = "{\"packageName\":\"" + NOTES + "\",\"status\":6,\"progress\":-1}";
		assertEquals(Arrays.asList("getStatus OK " + notAsked), Bridge.call("TopicConfig", "getStatus", "[\"" + NOTES + "\"]"));
		// Registering answers nothing. From then on, each getStatus first sends the status to the
		// listener as a kept line, then a notify line, then its own answer.
		assertEquals(Collections.emptyList(), Bridge.call("TopicConfig", "registerListener", "[]"));
		assertEquals(Arrays.asList("registerListener OK " + notAsked + " keep", "notify", "getStatus OK " + notAsked),
				Bridge.call("TopicConfig", "getStatus", "[\"" + NOTES + "\"]"));
		// After singleRegisterListener for notes, only its own line comes before the answer: the
		// listener from registerListener no longer gets one.
		assertEquals(Collections.emptyList(), Bridge.call("TopicConfig", "singleRegisterListener", "[\"" + NOTES + "\"]"));
		assertEquals(Arrays.asList("singleRegisterListener OK " + notAsked + " keep", "notify", "getStatus OK " + notAsked),
				Bridge.call("TopicConfig", "getStatus", "[\"" + NOTES + "\"]"));
		Bridge.call("TopicConfig", "unregisterListener", "[]");
		// With the listener removed, getStatus answers alone again.
		assertEquals(Arrays.asList("getStatus OK " + notAsked), Bridge.call("TopicConfig", "getStatus", "[\"" + NOTES + "\"]"));
		assertEquals(Collections.emptyList(), Bridge.call("TopicConfig", "getList", "[]"));
	}

	@Test
	public void topicConfigDownloadsPausesAndInstallsThroughTheDownloadService() throws Exception {
		bindTheDownloadService();
		Bridge.call("TopicConfig", "registerListener", "[]");
		// The first answer line tells the listener status 0 with progress -1.
		List<String> asked = Bridge.call("TopicConfig", "startDownload", "[\"" + NOTES + "\"]");
		assertEquals("registerListener OK {\"packageName\":\"" + NOTES + "\",\"status\":0,\"progress\":-1} keep", asked.get(0));
		// The download then reports status 1 at progress 0 and status 2 at progress 100.
		Bridge.await("\"status\":1,\"progress\":0");
		Bridge.await("\"status\":2,\"progress\":100");
		// downloaded and checked, the APK is handed to the installer
		Loopers.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		// The installer intent carries the APK MIME type and a file path that exists on disk.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath(), new File(install.getData().getPath()).isFile());

		List<String> paused = Bridge.call("TopicConfig", "pause", "[\"" + NOTES + "\"]");
		// Pausing the finished download answers a line with status 3 first.
		assertTrue(paused.toString(), paused.get(0).contains("\"status\":3"));
		// the installer was left: install asks it again
		List<String> again = Bridge.call("TopicConfig", "install", "[\"" + NOTES + "\"]");
		// Install tells the listener status 2 with progress -1 and starts an intent for the same
		// APK file.
		assertTrue(again.toString(), again.contains("registerListener OK {\"packageName\":\"" + NOTES + "\",\"status\":2,\"progress\":-1} keep"));
		Loopers.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());
		// Removes the task through the bound service, so the pause below finds nothing to answer
		// for.
		AppStoreApplication.mDlService.deleteDownload(NOTES);
		// nothing left to pause
		assertEquals(Collections.emptyList(), Bridge.call("TopicConfig", "pause", "[\"" + NOTES + "\"]"));
		Bridge.call("TopicConfig", "unregisterListener", "[]");
	}

	@Test
	public void topicConfigTellsItsListenersOfAFailedDownload() throws Exception {
		bindTheDownloadService();
		Bridge.call("TopicConfig", "registerListener", "[]");
		// a package the store does not know (an empty app in its answer) is not downloaded
		Bridge.call("TopicConfig", "startDownload", "[\"com.example.unknown\"]");
		// The unknown package is reported to the listener with status 6 and progress -1.
		Bridge.await("{\"packageName\":\"com.example.unknown\",\"status\":6,\"progress\":-1}");
		// the APK never comes, the read times out: the service drops the task, it can be downloaded again
		server.holdFiles(true);
		Bridge.call("TopicConfig", "startDownload", "[\"" + NOTES + "\"]");
		Bridge.await("{\"packageName\":\"" + NOTES + "\",\"status\":6,\"progress\":-1}");
		// checkStatusApp gives -2 once the service has dropped the task.
		assertEquals(-2, AppStoreApplication.mDlService.checkStatusApp(NOTES));
		// Lets the server send files again.
		server.holdFiles(false);
		Bridge.call("TopicConfig", "unregisterListener", "[]");
	}

	@Test
	public void topicConfigTellsItsListenersOfAFailedInstall() throws Exception {
		bindTheDownloadService();
		// as a system app the store installs silently, which fails here (no /system/bin/chmod)
		ShadowProcess.setUid(1000);
		Bridge.call("TopicConfig", "registerListener", "[]");
		Bridge.call("TopicConfig", "startDownload", "[\"" + NOTES + "\"]");
		Bridge.await("{\"packageName\":\"" + NOTES + "\",\"status\":6,\"progress\":-1}");
		// The failed install ends like the failed download: status 6 to the listener and -2 from
		// the service.
		assertEquals(-2, AppStoreApplication.mDlService.checkStatusApp(NOTES));
		Bridge.call("TopicConfig", "unregisterListener", "[]");
	}

	@Test
	public void topicConfigUninstallsAsTheStoreDoes() throws Exception {
		// Uninstall needs no bound download service: it starts ACTION_DELETE with the package: URI
		// of notes.
		Bridge.call("TopicConfig", "uninstall", "[\"" + NOTES + "\"]");
		Loopers.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent uninstall = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:" + NOTES, uninstall.getDataString());
	}
}
