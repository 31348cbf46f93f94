package com.galtedex.download.control;

import static com.galtedex.Loopers.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.galtedex.download.control.request.ConfigImageRequest;
import com.galtedex.download.model.LauncherHost;
import com.galtedex.download.model.RequestBeen;
import com.galtedex.download.tools.PathNavigator;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import standin.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class LogoAndLaunchTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ResDownloadManger manager = ResDownloadManger.getInstance();
	private final List<Boolean> updates = new CopyOnWriteArrayList<Boolean>();
	private PortalServer portal;

	@Before
	public void setUp() throws Exception {
		portal = PortalServer.start();
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	private static byte[] served(String image) throws Exception {
		return PortalServer.class.getResourceAsStream("portal/" + image).readAllBytes();
	}

	private boolean downloadLogo() throws Exception {
		RequestBeen been = new RequestBeen();
		been.ip = portal.getBaseUrl();
		been.platFrom = "stb";
		been.versionCode = "1.0";
		been.cityCode = "0571";
		int before = updates.size();
		manager.startDownloadLogo(updates::add, been);
		idleUntil(() -> updates.size() > before);
		return updates.get(before);
	}

	@Test
	public void marqueeConfigAndItsImagesAreStoredAndOnlyANewVersionCountsAsAChange() throws Exception {
		assertTrue(downloadLogo());
		String[] config = manager.getLogoConfigMsg();
		assertTrue(config[1].contains("\"marqueeVersion\":\"2\""));
		File logoDir = new File(PathNavigator.getLogoImagePath(context));
		assertEquals("[{\"" + logoDir + "/logo0\"},{\"" + logoDir + "/logo1\"}]", config[0]);
		assertArrayEquals(served("green.png"), Files.readAllBytes(new File(logoDir, "logo1").toPath()));

		// the portal has nothing newer than the stored version
		assertFalse(downloadLogo());

		// stored images gone: the whole list is asked for again
		new File(logoDir, "logo0").delete();
		new File(logoDir, "logo1").delete();
		assertTrue(downloadLogo());
		assertTrue(new File(logoDir, "logo0").exists());
	}

	@Test
	public void aMarqueeEntryWithoutAnImageKeepsItsPlaceAmongTheLogos() throws Exception {
		JsonArray list = ((JsonObject) ReflectionHelpers.getField(portal, "mData")).getAsJsonObject("marquee")
				.getAsJsonArray("marqueeList");
		JsonObject noImage = new JsonObject();
		noImage.addProperty("bgImage", "");
		JsonElement green = list.remove(1);
		list.add(noImage);
		list.add(green);
		assertTrue(downloadLogo());
		File logoDir = new File(PathNavigator.getLogoImagePath(context));
		assertEquals("[{\"" + logoDir + "/logo0\"},{\"" + logoDir + "/logo1\"},{\"" + logoDir + "/logo2\"}]",
				manager.getLogoConfigMsg()[0]);
		assertFalse(new File(logoDir, "logo1").exists());
		assertArrayEquals(served("green.png"), Files.readAllBytes(new File(logoDir, "logo2").toPath()));
	}

	@Test
	public void aBodyThatIsNotAnImageIsRefused() throws Exception {
		// decode as a device does: data that is no image gives no size
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		AtomicReference<VolleyError> error = new AtomicReference<VolleyError>();
		ConfigImageRequest request = new ConfigImageRequest(portal.getBaseUrl() + "/iepg/getMarquee?marqueeVersion=0",
				(r, ok) -> {}, (r, e) -> error.set(e));
		String dir = PathNavigator.getLogoImagePath(context);
		request.setRootDir(dir);
		request.setFileName("logo0");
		RequestQueue queue = Volley.newRequestQueue(context);
		queue.add(request);
		idleUntil(() -> error.get() != null);
		queue.stop();
		assertEquals(0, new File(dir).list().length);
	}

	@Test
	public void launchImageGoesIntoTheOtherCopyWhichIsLoadedFromThen() throws Exception {
		String before = PathNavigator.getLauncherFilePath(context);
		LauncherHost host = new LauncherHost();
		host.ip = portal.getBaseUrl() + "/";
		host.packName = context.getPackageName();
		manager.startDownLoadLaunch(host);
		idleUntil(() -> !PathNavigator.getLauncherFilePath(context).equals(before));
		File launch = new File(PathNavigator.getLauncherFilePath(context), "launch");
		assertArrayEquals(served("blue.png"), Files.readAllBytes(launch.toPath()));
	}
}
