package com.lorretec.appstore.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorretec.appstore.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyAppInfoServiceTest {

	private MyAppInfoService myApps;

	@Before
	public void openThisTestsDatabase() throws Exception {
		FreshDatabase.forThisTest();
		myApps = new MyAppInfoService(RuntimeEnvironment.getApplication());
	}

	private static AppInfo app(String packageName, String versionCode) {
		AppInfo info = new AppInfo();
		info.setAppId("id." + packageName);
		info.setAppFilePackage(packageName);
		info.setName("Name " + packageName);
		info.setVersion("v" + versionCode);
		info.setVersionCode(versionCode);
		info.setPrice("0");
		info.setApkFileUrl("http://127.0.0.1:1/files/" + packageName + ".apk");
		info.setAppLogos(List.of("http://127.0.0.1:1/files/red.png"));
		info.setAppImages(new ArrayList<String>(List.of("http://127.0.0.1:1/files/blue.png")));
		return info;
	}

	private static List<String> packages(List<AppInfo> apps) {
		List<String> names = new ArrayList<String>();
		for (AppInfo app : apps) {
			names.add(app.getAppFilePackage());
		}
		names.sort(null);
		return names;
	}

	@Test
	public void storesAppsWithTheirStatusesAndListsThemByStatus() {
		// download / install / update status
		myApps.saveOrUpdateAppInfoAndAttacment(app("a.installed", "1"), "2", "2", "1");
		myApps.saveOrUpdateAppInfoAndAttacment(app("b.downloading", "1"), "1", "1", null);
		myApps.saveOrUpdateAppInfoAndAttacment(app("c.updatable", "1"), "2", "2", "2");
		myApps.saveOrUpdateAppInfoAndAttacment(app("d.ignored", "1"), "2", "2", "3");

		assertEquals(List.of("a.installed", "c.updatable", "d.ignored"), packages(myApps.getMyInstalledAppInfos()));
		assertEquals(List.of("a.installed", "c.updatable"), packages(myApps.getMyInstalledNotIgnoreAppInfos()));
		assertEquals(List.of("b.downloading"), packages(myApps.getMyDownloadingAppInfos()));
		assertEquals(List.of("c.updatable"), packages(myApps.getMyUpdatableAppInfos()));
		assertEquals(List.of("d.ignored"), packages(myApps.getMyIgnoreAppInfos()));

		AppInfo stored = myApps.getAppInfoByAppPackageName("c.updatable");
		assertEquals("Name c.updatable", stored.getName());
		assertEquals("http://127.0.0.1:1/files/c.updatable.apk", stored.getApkFileUrl());
		assertEquals(List.of("http://127.0.0.1:1/files/red.png"), stored.getAppLogos());
		assertEquals("2", stored.getAppStatus().getUpdateStatus());
	}

	@Test
	public void savingAgainKeepsOneRowAndARunningDownloadKeepsItsStatus() {
		myApps.saveOrUpdateAppInfoAndAttacment(app("e.app", "1"), "1", "1", "1");
		myApps.saveOrUpdateAppInfoAndAttacment(app("e.app", "2"), "3", "2", "1");

		AppInfoEntity row = myApps.getAppInfoEntityByAppPackageName("e.app");
		assertEquals(1, myApps.getMyInstalledAppInfosNumber());
		assertEquals("1", row.getDownloadStatus());
		assertEquals("2", row.getInstallStatus());
		assertEquals("2", row.getVersionCode());
	}

	@Test
	public void anAppTheStoreGaveNoLogoIsSaved() {
		AppInfo noLogo = app("f.app", "1");
		noLogo.setAppLogos(new ArrayList<String>());
		assertTrue(myApps.saveAppInfo(noLogo, "1", "1", "1"));
		assertEquals("1", myApps.getAppInfoEntityByAppPackageName("f.app").getVersionCode());
	}
}
