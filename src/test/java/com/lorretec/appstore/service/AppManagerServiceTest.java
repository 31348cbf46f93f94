package com.lorretec.appstore.service;

import static com.lorretec.Until.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorretec.appstore.activity.Screens;
import com.lorretec.appstore.R;
import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.constants.Constant;
import com.lorretec.appstore.database.MyAppInfoService;
import com.lorretec.appstore.download.aidl.FreshDownloads;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class AppManagerServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private StoreServer server;

	@Before
	public void pointTheStoreAtTheStandIn() throws Exception {
		FreshDownloads.forThisTest();
		server = Screens.startStore();
		ShadowStatFs.registerStats("/data", 100000, 100000, 100000);
	}

	@After
	public void stopTheStandIn() {
		server.stop();
	}

	private AppInfo app(String pkg) throws Exception {
		String reply = AppStoreApplication.getHttpClient().get(Constant.URLUtil.sGET_APPINFO_PACKAGE + "packageName=" + pkg)
				.asJSONObject().getString("resultObject");
		return new Gson().fromJson(reply, AppInfo.class);
	}

	/** "action msgId" of each queue broadcast sent so far. */
	private List<String> broadcasts() {
		List<String> sent = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (intent.hasExtra("msgId")) {
				sent.add(intent.getAction().replace("com.lorretec.appstore.", "") + " " + intent.getIntExtra("msgId", 0));
			}
		}
		return sent;
	}

	/** The text of the latest toast, and how many were shown. */
	private String toast() {
		TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.app_status_message);
		return text.getText() + " (" + shadowOf(app).getShownToasts().size() + " shown)";
	}

	private Map<String, String> report(int index) throws Exception {
		until("the user-operation report", () -> server.reports("submitUserOpera").size() > index);
		return server.reports("submitUserOpera").get(index);
	}

	@Test
	public void aQueuedAppIsDownloadedAnnouncedAndHandedToTheInstaller() throws Exception {
		AppInfo notes = app("com.example.notes");
		AppManagerService.getInstance(app).addInstallApp(notes);
		until("the install", () -> shadowOf(app).peekNextStartedActivity() != null);

		Intent install = shadowOf(app).getNextStartedActivity();
		File apk = new File(app.getDir("files", Context.MODE_PRIVATE), "com.example.notes3.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(732, apk.length());
		assertEquals(List.of("download.action 247", "download.action 246", "install.action 243"), broadcasts());
		assertEquals("Quick Notes开始安装 (2 shown)", toast());
		// the finished download is reported as a user operation
		assertEquals("10", report(0).get("optType"));
		assertEquals("Quick Notes", report(0).get("optContent"));
		assertEquals("com.example.notes", report(0).get("optContentId"));
		// the system installer's package broadcast finishes the install
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
		until("the install's end", () -> broadcasts().contains("install.action 242"));
		assertEquals("2", new MyAppInfoService(app).getAppInfoEntityByAppPackageName("com.example.notes").getInstallStatus());
		assertNull(AppStoreApplication.mAllApps.get("com.example.notes"));
	}

	@Test
	public void uninstallAsksTheSystemAndTheRemovalClearsMyApps() throws Exception {
		AppInfo notes = app("com.example.notes");
		MyAppInfoService myApps = new MyAppInfoService(app);
		myApps.saveAppInfo(notes, "5", "2", "1");

		AppManagerService.getInstance(app).unInstallApplication(notes);
		Intent delete = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals(Uri.parse("package:com.example.notes"), delete.getData());

		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
		assertEquals("9", report(0).get("optType"));
		assertNull(myApps.getAppInfoEntityByAppPackageName("com.example.notes"));
		assertEquals(List.of("uninstall.action 255", "uninstall.action 240"), broadcasts());
		assertEquals("Quick Notes卸载成功 (1 shown)", toast());
	}

	@Test
	public void aMissingApkIsAnnouncedAsAFailedDownload() throws Exception {
		AppInfo racer = app("com.example.racer");
		racer.setApkFileUrl(server.appUrl() + "/files/missing.apk");
		AppManagerService.getInstance(app).addInstallApp(racer);
		until("the failure", () -> shadowOf(app).getShownToasts().size() == 2);
		assertEquals("Tiny Racer下载失败 (2 shown)", toast());
		assertEquals(List.of("download.action 247", "download.action 248"), broadcasts());
		assertNull(AppStoreApplication.mAllApps.get("com.example.racer"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
