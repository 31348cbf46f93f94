package com.lorretec.appstore.manager;

import static com.lorretec.Until.until;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lorretec.appstore.activity.Screens;
import com.lorretec.appstore.download.aidl.FreshDownloads;
import com.lorretec.appstore.utils.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class OfflineCacheTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, JSONObject> results = new HashMap<String, JSONObject>();
	private final RequestUpdateListener listener = new RequestUpdateListener() {
		@Override
		public void onResult(String id, JSONObject json) {
			results.put(id, json);
		}
	};
	private StoreServer server;

	@Before
	public void pointTheStoreAtTheStandIn() throws Exception {
		FreshDownloads.forThisTest();
		// singletons outlive a test: start each as a fresh process does
		ReflectionHelpers.setStaticField(AppControlManager.class, "mAppControlManager", null);
		ReflectionHelpers.setStaticField(SubjectManager.class, "mSubjectManager", null);
		server = Screens.startStore();
	}

	@After
	public void stopTheStandIn() {
		server.stop();
	}

	private JSONObject saved(String path) throws Exception {
		return new JSONObject(FileUtil.readJsonData(new File(app.getFilesDir(), path).getPath()));
	}

	/** The size of the cached copy of an icon of the stand-in (each is a 74-byte PNG). */
	private static long cached(String path) {
		return new File(path).length();
	}

	@Test
	public void anAppsDetailIsKeptOfflineWithItsImages() throws Exception {
		AppControlManager.getInstant().requestUpdate("com.example.racer", listener);
		until("the detail and its images", () -> results.containsKey("com.example.racer"));

		JSONObject racer = saved("app/com.example.racer.json");
		assertEquals("Tiny Racer", racer.getString("name"));
		String logo = racer.getJSONArray("localAppLogos").getString(0);
		assertEquals(AppControlManager.getLocalImgPath("com.example.racer") + "appLogos/"
				+ FileGenRequest.hashKeyForDisk(server.appUrl() + "/files/red.png"), logo);
		assertEquals(74, cached(logo));
		assertEquals(74, cached(racer.getJSONArray("localAppPosters").getString(0)));
		assertEquals(74, cached(racer.getJSONArray("localAppImages").getString(0)));
	}

	@Test
	public void aBatchWithAnAppTheStoreDoesNotKnowEndsAndThatAppCanBeAskedForAgain() throws Exception {
		AppControlManager manager = AppControlManager.getInstant();
		manager.requestUpdateList(List.of("com.example.racer", "com.example.gone"), List.of(listener, listener));
		until("the known app", () -> results.containsKey("com.example.racer"));
		until("the unknown app's answer", () -> ((Map<?, ?>) ReflectionHelpers.getField(manager, "appLoadList")).isEmpty());
		manager.requestUpdateList(List.of("com.example.blocks"), List.of(listener));
		until("the next batch", () -> results.containsKey("com.example.blocks"));
	}

	@Test
	public void aBatchWithASubjectTheStoreDoesNotKnowEndsAndThatSubjectCanBeAskedForAgain() throws Exception {
		SubjectManager manager = SubjectManager.getInstant();
		manager.requestUpdataList(List.of("1", "99"), List.of(listener, listener));
		until("the known subject", () -> results.containsKey("1"));
		until("the unknown subject's answer", () -> ((Map<?, ?>) ReflectionHelpers.getField(manager, "subDownloadList")).isEmpty());
		manager.requestUpdataList(List.of("2"), List.of(listener));
		until("the next batch", () -> results.containsKey("2"));
	}

	@Test
	public void aSubjectIsKeptOfflineWithItsPosterIconsAndRewards() throws Exception {
		SubjectManager.getInstant().requestUpdate("1", listener);
		until("the subject and its images", () -> results.containsKey("1"));

		JSONObject subject = saved("subject/1.json");
		assertEquals(74, cached(subject.getJSONObject("localPoster").getString("background")));
		JSONArray apps = subject.getJSONArray("resultList");
		assertEquals(3, apps.length());
		JSONObject blocks = apps.getJSONObject(2);
		assertEquals("com.example.blocks", blocks.getString("appFilePackage"));
		assertEquals(1, blocks.getInt("rewardLevel"));
		assertEquals(74, cached(blocks.getString("localLogo")));
	}
}
