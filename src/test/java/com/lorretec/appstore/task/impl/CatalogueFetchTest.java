/*
 * Tests the catalogue tasks against the store server. Each task is committed with a URL built by
 * Constant.URLUtil, awaited with a time bound, and its result is delivered by idling the main
 * looper. The checks cover parsed paging and app lists, search, detail and subject lists, and the
 * cached first page that remains when the server is unreachable. They also cover the codes for
 * network and server failures, the update marks that lists and UpdateAppUpdateStatusTimerTask
 * write to My Apps, and the implicit-app task skipping its work without the system uid.
 */
package com.lorretec.appstore.task.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorretec.appstore.activity.Screens;
import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.bean.GetAppListForAppTypeResponse;
import com.lorretec.appstore.constants.Constant;
import com.lorretec.appstore.database.FreshDatabase;
import com.lorretec.appstore.database.MyAppInfoService;
import com.lorretec.appstore.task.BaseTask;
import com.lorretec.appstore.task.TaskResult;
import com.lorretec.appstore.utils.JsonDataCacheUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class CatalogueFetchTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private StoreServer server;

	@Before
	public void pointTheStoreAtTheStandIn() throws Exception {
		// An empty database for each test, so My Apps holds only the rows that test saves.
		FreshDatabase.forThisTest();
		server = Screens.startStore();
	}

	@After
	public void stopTheStandIn() {
		server.stop();
	}

	/** Waits (bounded) for the task's background work, then delivers its result on the main looper. */
	private static <T> TaskResult<T> await(BaseTask<T> task) throws Exception {
		// The 20-second bound turns a request that hangs into a timeout failure instead of a stuck
		// run.
		TaskResult<T> result = task.get(20, TimeUnit.SECONDS);
		// Idling runs whatever the task posted to the main thread before the result is used.
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	private static <T> T data(BaseTask<T> task) throws Exception {
		TaskResult<T> result = await(task);
		// Any code other than OK fails here, so data serves only calls that are expected to
		// succeed.
		assertEquals(TaskResult.OK, result.getResultCode());
		return result.getData();
	}

	private GetAppListTask typeList(String url) {
		GetAppListTask task = new GetAppListTask(app, null, "", null, null, 1);
		task.commit(url);
		return task;
	}

	private static List<String> packages(List<AppInfo> apps) {
		List<String> names = new ArrayList<String>();
		for (AppInfo app : apps) {
			names.add(app.getAppFilePackage());
		}
		return names;
	}

	@Test
	public void tasksReturnTheCatalogueAsParsedBeans() throws Exception {
		// type 101 holds three apps: page 2 of 2 apps a page
		GetAppListForAppTypeResponse page = data(typeList(Constant.URLUtil.getAppInfoUrlBy(Constant.sTYPE_FORM, 2, 2, "101", "0")));
		assertEquals(2, page.getCurrentPage());
		assertEquals(2, page.getTotalPage());
		assertEquals(3, page.getTotalCount());
		// With 3 apps at 2 a page, page 2 holds just one app.
		assertEquals(List.of("com.example.weather"), packages(page.getResultList()));

		GetSearchResultTask search = new GetSearchResultTask(app, null, null, null, 2);
		// A page size of Integer.MAX_VALUE asks for every match in a single page.
		search.commit(Constant.URLUtil.getAppInfoUrlBy(Constant.sTYPE_SEARCH, 0, Integer.MAX_VALUE, null, "puzzle"));
		assertEquals(List.of("com.example.blocks"), packages(data(search).getResultList()));

		// filled with setResultList by OperataAppDetailList, read with getAppInfo as AppDetailActivity does
		GetAppDetailResultTask detail = new GetAppDetailResultTask(app, null, null, 3);
		detail.commit(Constant.URLUtil.sGET_APPINFO_PACKAGE + "packageName=com.example.racer");
		AppInfo racer = data(detail).getAppInfo();
		assertEquals("Tiny Racer", racer.getName());
		// The version code is kept as a string.
		assertEquals("9", racer.getVersionCode());
		assertEquals(server.appUrl() + "/files/racer.apk", racer.getApkFileUrl());

		GetAppSubejctTask subject = new GetAppSubejctTask(app, null, null, 4);
		subject.commit(Constant.URLUtil.getAppInfoUrlBy(Constant.sTYPE_SUBJECT, 0, 100, "1", "0"));
		// The subject list keeps the server's order.
		assertEquals(List.of("com.example.notes", "com.example.player", "com.example.blocks"),
				packages(data(subject).getResultList()));
	}

	@Test
	public void cachedFirstPageRemainsWhenTheServerCannotBeReached() throws Exception {
		String url = Constant.URLUtil.getAppInfoUrlBy(Constant.sTYPE_FORM, 1, 10, "201", "0");
		// The first successful fetch writes the cache entry; the server is then stopped, so the
		// second fetch cannot connect.
		data(typeList(url));
		server.stop();

		assertEquals(TaskResult.NET_EXCEPTION, await(typeList(url)).getResultCode());
		// what LongPagerFragment and GameCenterActivity show instead
		JSONObject body = JsonDataCacheUtil.getJsonData(String.valueOf(url.hashCode()));
		List<AppInfo> cached = new Gson().fromJson(body.getJSONObject("resultObject").getString("resultList"),
				new TypeToken<ArrayList<AppInfo>>() {
				}.getType());
		assertEquals(List.of("com.example.blocks"), packages(cached));
	}

	@Test
	public void serverErrorGivesTheServerExceptionCode() throws Exception {
		server.failWith(500);
		String url = Constant.URLUtil.getAppInfoUrlBy(Constant.sTYPE_FORM, 1, 10, "101", "0");
		// A 500 answer maps to SERVER_EXCEPTION, while the refused connection above maps to
		// NET_EXCEPTION.
		assertEquals(TaskResult.SERVER_EXCEPTION, await(typeList(url)).getResultCode());
	}

	/**
	 * Records an app in My Apps with the given version name and code, and returns the service for
	 * later lookups.
	 */
	private MyAppInfoService installed(String appId, String packageName, String version, String versionCode) {
		MyAppInfoService myApps = new MyAppInfoService(app);
		AppInfo info = new AppInfo();
		info.setAppId(appId);
		info.setAppFilePackage(packageName);
		info.setVersion(version);
		info.setVersionCode(versionCode);
		myApps.saveAppInfo(info, "2", "2", "1");
		return myApps;
	}

	@Test
	public void listsMarkAnInstalledOlderReleaseAsUpdatable() throws Exception {
		MyAppInfoService myApps = installed("1004", "com.example.player", "3.0", "30");

		// The first app in type 102 is the player, whose My Apps row was saved with version 3.0
		// and code 30.
		AppInfo player = data(typeList(Constant.URLUtil.getAppInfoUrlBy(Constant.sTYPE_FORM, 1, 10, "102", "0")))
				.getResultList().get(0);
		// The list entry gets the installed version as oldVersion and install status 2, and the My
		// Apps row gets update status 2.
		assertEquals("3.0", player.getOldVersion());
		assertEquals("2", player.getAppStatus().getInstallStatus());
		assertEquals("2", myApps.getAppInfoEntityByAppPackageName("com.example.player").getUpdateStatus());
	}

	@Test
	public void startUpUpdateCheckMarksOnlyAppsWhoseVersionCodeDiffers() {
		MyAppInfoService myApps = installed("1004", "com.example.player", "3.0", "30");
		installed("1001", "com.example.notes", "1.2", "3");

		// Run directly on the test thread, so its marks are written by the time run returns.
		new UpdateAppUpdateStatusTimerTask(app).run();
		assertEquals("2", myApps.getAppInfoEntityByAppPackageName("com.example.player").getUpdateStatus());
		// notes stays at 1 because its saved code 3 does not differ from the store's.
		assertEquals("1", myApps.getAppInfoEntityByAppPackageName("com.example.notes").getUpdateStatus());
	}

	@Test
	public void listsAndTheUpdateCheckKeepTheStoresVersionAsTheUpdateVersion() throws Exception {
		MyAppInfoService myApps = installed("1002", "com.example.clock", "1.0", "10");
		data(typeList(Constant.URLUtil.getAppInfoUrlBy(Constant.sTYPE_FORM, 1, 10, "101", "0")));
		// A list fetch stores the store's version name 2.0 as the update version of the clock
		// saved at 1.0.
		assertEquals("2.0", myApps.getAppInfoEntityByAppPackageName("com.example.clock").getUpdateVersion());

		installed("1004", "com.example.player", "3.0", "30");
		new UpdateAppUpdateStatusTimerTask(app).run();
		// The timer task does the same for the player and stores the store's 3.1.
		assertEquals("3.1", myApps.getAppInfoEntityByAppPackageName("com.example.player").getUpdateVersion());
	}

	@Test
	public void implicitAppListNamesTheAppsToInstallOrRemoveWhichNeedTheSystemUid() {
		// Installs two packages in the shadow package manager with the given version codes.
		for (String[] pkg : new String[][] { { "com.example.clock", "19" }, { "com.example.racer", "9" } }) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg[0];
			info.versionCode = Integer.parseInt(pkg[1]);
			shadowOf(app.getPackageManager()).installPackage(info);
		}

		// Run on the test thread; its decisions are read from its log lines that contain "skip".
		new ImplicitAppManagerTimerTask(app).run();
		// clock 19 is below the store's 20, racer is to be removed; an app store without the system
		// uid does neither
		List<String> skipped = new ArrayList<String>();
		for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("ImplicitAppManagerTimerTask")) {
			if (log.msg.contains("skip")) {
				skipped.add(log.msg);
			}
		}
		// Both lines must appear, the install before the uninstall, and no other skip.
		assertEquals(List.of("no system privilege, skip install com.example.clock",
				"no system privilege, skip uninstall com.example.racer"), skipped);
	}
}
