package com.galtedex.download.control;

import static com.galtedex.Loopers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galtedex.download.inteface.INotifyViewUdateCallBack;
import com.galtedex.download.model.RequestBeen;
import com.galtedex.download.model.ResDownloadEvent;
import com.galtedex.download.tools.FileManager;
import com.galtedex.download.tools.IntefaceHelper;
import com.galtedex.download.tools.PathNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class PortalDownloadTest {
	private final ResDownloadManger manager = ResDownloadManger.getInstance();
	private final List<Integer> codes = new CopyOnWriteArrayList<Integer>();
	private final List<Long> shownTabs = new CopyOnWriteArrayList<Long>();
	private final INotifyViewUdateCallBack view = tab -> shownTabs.add(tab.getTabId());
	private PortalServer portal;
	private String loadedPath;

	@Before
	public void setUp() throws Exception {
		portal = PortalServer.start();
		manager.setDownloadMessageListener((key, msg) -> codes.add(key));
	}

	@After
	public void tearDown() {
		IntefaceHelper.getInstance().setNotifyUpdateViewCallBack(null);
		portal.stop();
	}

	private String start(String ip, String cityCode) {
		RequestBeen been = new RequestBeen();
		been.ip = ip;
		been.platFrom = "stb";
		been.versionCode = "1.0";
		been.cityCode = cityCode;
		codes.clear();
		return manager.start(new ResDownloadListener() {
			@Override
			public void processEvent(ResDownloadEvent event) {
				super.processEvent(event);
				loadedPath = event.data;
			}
		}, been);
	}

	private void download(String ip) throws Exception {
		start(ip, "0571");
		idleUntil(() -> codes.contains(26));
	}

	@Test
	public void rolesTabsAndImagesAreStoredAndASecondRunReusesThem() throws Exception {
		String imageDir = PathNavigator.getPortalImgCachePath(RuntimeEnvironment.getApplication());
		File stale = new File(imageDir, "stale");
		stale.createNewFile();
		IntefaceHelper.getInstance().setNotifyUpdateViewCallBack(view);

		download(portal.getBaseUrl());
		assertEquals(manager.getLoadPath(), loadedPath);
		assertTrue(FileManager.readJsonData(loadedPath + "roleinfo").contains("\"roleId\":2"));
		assertTrue(FileManager.readJsonData(loadedPath + "role_2/tab_21").contains("green.png"));
		for (String image : new String[] { "red", "green", "blue" }) {
			assertTrue(new File(manager.getLocalUrl(portal.getBaseUrl() + "/img/" + image + ".png")).exists());
		}
		assertEquals(3, new File(imageDir).list().length);
		assertTrue(codes.containsAll(List.of(4, 5, 9, 10, 11, 15, 16, 17, 20, 23, 24, 25)));
		assertEquals(26, (int) codes.get(codes.size() - 1));
		assertEquals(List.of(11L, 21L), shownTabs);

		String firstPath = loadedPath;
		download(portal.getBaseUrl());
		assertNotEquals(firstPath, loadedPath);
		assertEquals(manager.getLoadPath(), loadedPath);
		assertTrue(new File(loadedPath + "role_1/tab_11").exists());
		assertTrue(codes.contains(21));
		assertFalse(codes.contains(20));
		// nothing changed, so no tab is handed to the view again
		assertEquals(List.of(11L, 21L), shownTabs);
	}

	@Test
	public void aStartWithoutCityCodeOrDuringADownloadIsRefused() throws Exception {
		start(portal.getBaseUrl(), null);
		assertEquals(List.of(1), codes);

		start(portal.getBaseUrl(), "0571");
		assertEquals("start download failed ! it is downloading !", start(portal.getBaseUrl(), "0571"));
		idleUntil(() -> codes.contains(26));
	}

	@Test
	public void anUnreachablePortalIsAskedAgainThenGivenUpKeepingTheLoadedCopy() throws Exception {
		String before = manager.getLoadPath();
		portal.stop();
		download(portal.getBaseUrl());
		assertEquals(List.of(4, 5, 6, 5, 6, 5, 6, 5, 6, 26), codes);
		assertNull(loadedPath);
		assertEquals(before, manager.getLoadPath());
	}
}
