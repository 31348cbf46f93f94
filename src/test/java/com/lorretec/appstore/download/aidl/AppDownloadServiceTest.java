/*
 * Tests AppDownloadService through the IDownloadService binder the application holds, with a local
 * StoreServer for app info and files. Setup restores the service over a database holding one
 * leftover waiting row, then registers a callback that records every event as a string. Each test
 * drives downloads and checks those events, the provider's status column, the apk files and the
 * activities started. Some tests also open DownloadManagerActivity, or end the service's process
 * when the network is lost.
 */
package com.lorretec.appstore.download.aidl;

import static com.lorretec.Until.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.DeadObjectException;
import android.os.Environment;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorretec.appstore.R;
import com.lorretec.appstore.activity.DownloadManagerActivity;
import com.lorretec.appstore.activity.Screens;
import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.constants.Constant;
import com.lorretec.appstore.database.MyAppInfoService;
import com.lorretec.appstore.download.aidl.db.Provider.DownloadInfoColumns;
import com.lorretec.appstore.utils.CommonUtil;
import com.lorretec.appstore.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import standin.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class AppDownloadServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Synchronized because the callback may be called on threads other than the test's while the
	 * test reads the list.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private StoreServer server;
	private IDownloadService service;

	@Before
	public void bindTheServiceOfTheStandIn() throws Exception {
		FreshDownloads.forThisTest();
		server = Screens.startStore();
		// Registers 100000 blocks total, free and available for /data, so any free-space query on
		// it finds room.
		ShadowStatFs.registerStats("/data", 100000, 100000, 100000);

		// a waiting download left from before: the new service drops it while restoring its queue
		ContentValues waiting = new ContentValues();
		waiting.put("pckName", "com.example.clock");
		waiting.put("status", 0);
		// The row goes in through the content provider before the service connects, so it is
		// present when the service restores its queue.
		app.getContentResolver().insert(DownloadInfoColumns.CONTENT_URI, waiting);
		service = Screens.connectDownloadService();
		until("the queue restored", () -> status("com.example.clock") == -1);

		service.registerCallback("test", callback);
	}

	/** How long (ms) the callback takes over each onStartDownload. */
	private volatile long startTakes;

	/**
	 * onLoading adds the same string for every chunk, which is why the first test collapses the
	 * events with a LinkedHashSet that keeps the first order.
	 */
	private final IDownloadCallback callback = new IDownloadCallback.Stub() {
		public void onStartDownload(String pkg) {
			events.add("start " + pkg);
			try {
				// Sleeping inside onStartDownload holds the service in its broadcast for
				// startTakes ms; that is 0 except in the test that overlaps a second start.
				Thread.sleep(startTakes);
			} catch (InterruptedException e) {
			}
		}
		public void onLoading(String pkg, long count, long current) { events.add("loading " + pkg + " of " + count); }
		public void onSuccessDownload(String pkg) { events.add("downloaded " + pkg); }
		public void onFailDownload(String pkg, int failType) { events.add("failed " + pkg + " " + failType); }
		public void onStartInstall(String pkg) { events.add("installing " + pkg); }
		public void onSuccessInstall(String pkg) { events.add("installed " + pkg); }
		public void onFailInstall(String pkg, int failType) { events.add("install failed " + pkg + " " + failType); }
	};

	@After
	public void stopTheStandIn() {
		// AppDownloadService.list is a static field, so the callback is removed from it explicitly
		// instead of staying with the service.
		AppDownloadService.list.unregister(callback);
		server.stop();
	}

	private AppDownInfo app(String pkg) throws Exception {
		// Fetches the app's info from the store by package name, parses resultObject into AppInfo
		// with Gson, and copies it into the AppDownInfo the service takes.
		String reply = AppStoreApplication.getHttpClient().get(Constant.URLUtil.sGET_APPINFO_PACKAGE + "packageName=" + pkg)
				.asJSONObject().getString("resultObject");
		return CommonUtil.Copy(new Gson().fromJson(reply, AppInfo.class));
	}

	/** The status of the package's download record, -1 when it has none. */
	private int status(String pkg) {
		Cursor c = app.getContentResolver().query(DownloadInfoColumns.CONTENT_URI, new String[] { "status" },
				"pckName=?", new String[] { pkg }, null);
		try {
			// An empty cursor means the package has no download record, which is reported as -1.
			return c.moveToNext() ? c.getInt(0) : -1;
		} finally {
			c.close();
		}
	}

	private File apk(String name) {
		return new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/apk", name);
	}

	@Test
	public void startDownloadResumesThePartialApkChecksItAndInstallsIt() throws Exception {
		AppDownInfo notes = app("com.example.notes");
		File apk = apk("com.example.notes3.apk");
		apk.getParentFile().mkdirs();
		InputStream whole = getClass().getClassLoader().getResourceAsStream("standin/store/notes.apk");
		FileOutputStream part = new FileOutputStream(apk);
		// Only the first 200 bytes of the real apk are written, so the service finds a partial
		// file to continue; the MD5 check below shows the two parts joined.
		part.write(whole.readNBytes(200));
		part.close();

		service.startDownload(notes);
		// The install request is peeked rather than taken, so it stays in the queue for the checks
		// below.
		until("the install", () -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(notes.getMd5apk(), FileUtil.getFileMD5(apk));
		assertEquals(List.of("start com.example.notes", "loading com.example.notes of 732", "downloaded com.example.notes",
				"installing com.example.notes"), new ArrayList<String>(new LinkedHashSet<String>(events)));
		assertEquals(2, status("com.example.notes"));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// the package manager reports the package: the download ends in "my apps" and is reported
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
		// The broadcast is handled asynchronously, so the report is polled. After it, the download
		// record and the apk are gone, and MyAppInfoService holds the app with install status "2".
		until("the addMyApp report", () -> server.reports("addMyApp").size() == 1);
		assertTrue(events.contains("installed com.example.notes"));
		assertEquals("com.example.notes", server.reports("addMyApp").get(0).get("packageName"));
		assertEquals(-1, status("com.example.notes"));
		assertFalse(apk.exists());
		assertEquals("2", new MyAppInfoService(app).getAppInfoEntityByAppPackageName("com.example.notes").getInstallStatus());
	}

	@Test
	public void stopDownloadPausesTheDownloadAndDeleteDownloadRemovesIt() throws Exception {
		// Holding the store's files keeps the download running, so stopDownload reaches it in
		// flight rather than after it has ended.
		server.holdFiles(true);
		service.startDownload(app("com.example.notes"));
		service.stopDownload("com.example.notes");
		server.holdFiles(false);
		// Releasing the files lets the held request finish; the stopped download must then settle
		// at status 3, reported as failure 19.
		until("the pause", () -> status("com.example.notes") == 3);
		assertTrue(events.contains("failed com.example.notes 19"));
		assertEquals(3, service.checkStatusApp("com.example.notes"));

		service.deleteDownload("com.example.notes");
		assertEquals(-1, status("com.example.notes"));
		assertEquals(-2, service.checkStatusApp("com.example.notes"));
		assertFalse(apk("com.example.notes3.apk").exists());
	}

	@Test
	public void aStartReportedWhileAnotherIsBroadcastWaitsItsTurn() throws Exception {
		// files the store does not have: each download ends at once, with nothing to install
		AppDownInfo notes = app("com.example.notes");
		notes.setApkFileUrl(server.appUrl() + "/files/missing.apk");
		AppDownInfo racer = app("com.example.racer");
		racer.setApkFileUrl(server.appUrl() + "/files/missing.apk");
		startTakes = 500;
		// The first start runs on its own thread because its callback sleeps 500 ms inside the
		// broadcast, and the test thread starts the second one during that time.
		Thread first = new Thread(() -> {
			try {
				service.startDownload(notes);
			} catch (RemoteException e) {
				throw new RuntimeException(e);
			}
		});
		first.start();
		until("the first broadcast", () -> events.contains("start com.example.notes"));
		// the callback still holds the first broadcast: without one at a time this threw
		// "beginBroadcast() called while already in a broadcast"
		service.startDownload(racer);
		// join(5000) gives the first start time to leave its sleep. Both starts must then have
		// been broadcast, and both downloads must fail with 14 once the missing file is asked for.
		first.join(5000);
		assertTrue(events.contains("start com.example.racer"));
		until("both downloads ended", () -> events.contains("failed com.example.notes 14")
				&& events.contains("failed com.example.racer 14"));
	}

	@Test
	public void aWrongMd5OrAMissingFileFailsTheDownload() throws Exception {
		AppDownInfo notes = app("com.example.notes");
		// With md5apk replaced, the downloaded file fails the check, so no downloaded event comes
		// and both the file and its record are removed.
		notes.setMd5apk("00000000000000000000000000000000");
		service.startDownload(notes);
		until("the md5 failure", () -> events.contains("failed com.example.notes 14"));
		assertFalse(events.contains("downloaded com.example.notes"));
		assertFalse(apk("com.example.notes3.apk").exists());
		assertEquals(-1, status("com.example.notes"));

		AppDownInfo racer = app("com.example.racer");
		racer.setApkFileUrl(server.appUrl() + "/files/missing.apk");
		service.startDownload(racer);
		until("the missing file", () -> events.contains("failed com.example.racer 14"));
		// A missing file leaves no record in the service, reported as -2, and starts no installer.
		assertEquals(-2, service.checkStatusApp("com.example.racer"));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	/** The downloads list, open with a row for each of the service's downloads. */
	private DownloadManagerActivity openTheList(int rows) throws Exception {
		DownloadManagerActivity list = Robolectric.buildActivity(DownloadManagerActivity.class,
				new Intent(app, DownloadManagerActivity.class)).setup().get();
		ListView lv = list.findViewById(R.id.lv);
		// Rows are counted as laid-out children, so the wait ends once the list has drawn that
		// many.
		until("the rows", () -> lv.getChildCount() == rows);
		return list;
	}

	private static String count(Activity list) {
		return ((TextView) list.findViewById(R.id.downloading_app_count)).getText().toString();
	}

	@Test
	public void theListDropsEachRowWhenItsAppInstalls() throws Exception {
		AppDownInfo notes = app("com.example.notes");
		AppDownInfo weather = app("com.example.weather");
		// Both downloads are held so that both are listed before either finishes.
		server.holdFiles(true);
		service.startDownload(notes);
		service.startDownload(weather);
		DownloadManagerActivity list = openTheList(2);
		assertEquals("共2款", count(list));
		server.holdFiles(false);

		for (String left : List.of("共1款", "共0款")) {
			// the system installer is asked, then reports the package
			until("an install", () -> shadowOf(app).peekNextStartedActivity() != null);
			// Which download installs first is not fixed, so the package is read from the install
			// intent's file name; the notes apk's name starts with its package and the weather
			// one's does not.
			String pkg = shadowOf(app).getNextStartedActivity().getData().getLastPathSegment().startsWith("com.example.notes")
					? "com.example.notes" : "com.example.weather";
			app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
			until("the install of " + pkg, () -> events.contains("installed " + pkg));
			// Each ACTION_PACKAGE_ADDED must drop one row from the open list, so the count reads 1
			// and then 0.
			assertEquals(left, count(list));
		}
	}

	@Test
	public void aDownloadThatFailsWhileTheListIsOpenIsShownAsPaused() throws Exception {
		// the store's cards have no md5, so their downloads fail the check
		server.holdFiles(true);
		service.startDownload(app("com.example.card1"));
		DownloadManagerActivity list = openTheList(1);
		server.holdFiles(false);
		until("the md5 failure", () -> events.contains("failed com.example.card1 14"));
		assertFalse(list.isFinishing());
		// The failed row stays in the open list, its button now offering to continue, and the
		// screen is not finished.
		assertEquals("继续", ((Button) list.findViewById(R.id.status_bt)).getText().toString());
	}

	@Test
	public void losingTheNetworkEndsTheServiceProcessAndTheServiceComesBack() throws Exception {
		service.startDownload(app("com.example.notes"));
		// Waiting for the install event means the download has finished before the process ends,
		// so its status can only come back from the database.
		until("the install", () -> events.contains("installing com.example.notes"));
		RemoteProcess process = RemoteProcess.of(new ComponentName(app, AppDownloadService.class));
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// The connectivity broadcast with no network must have ended the service's process, as
		// endIfKilled reports.
		assertTrue(process.endIfKilled());

		// the app's connection was told, and is connected to the service's new process
		IDownloadService back = AppStoreApplication.mDlService;
		assertNotSame(service, back);
		try {
			// Calls on the old binder must throw DeadObjectException; reaching fail means the old
			// process still answered.
			service.checkStatusApp("com.example.notes");
			fail();
		} catch (DeadObjectException gone) {
		}
		// the new process knows the download from the database only: downloaded, not installing
		until("the queue restored", () -> DownloadManager.mAllApps.containsKey("com.example.notes"));
		// The new binder is asked only after mAllApps holds the package, since the new process
		// fills that map while restoring from the database.
		assertEquals(2, back.checkStatusApp("com.example.notes"));
	}
}
