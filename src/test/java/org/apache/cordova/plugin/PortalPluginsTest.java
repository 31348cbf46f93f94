/*
 * Runs the portal plugins through Bridge against a local portal server started before each test
 * and stopped after it. LocalData and DownloadServer download the portal's role, tab and image
 * data in the background, report progress and the load path on their callbacks, then serve files
 * and local image paths. LogoConfig sends new logos later on its kept callback. LaunchConfig with
 * an empty host asks the store server set in AppServer and keeps the launch image it returns.
 * Tests wait with Bridge.await or Loopers.idleUntil, since results arrive after the call returns.
 */
package org.apache.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galtedex.Loopers;
import com.galtedex.download.control.ResDownloadManger;
import com.galtedex.download.tools.HashKeyTool;
import com.galtedex.download.tools.PathNavigator;
import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.utils.AppServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowSystemProperties;

import standin.PortalServer;
import standin.StoreServer;

/**
 * LocalData, DownloadServer, LogoConfig and LaunchConfig against the portal stand-in (LaunchConfig
 * without a host: against the store stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class PortalPluginsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private PortalServer portal;

	@Before
	public void startThePortal() throws Exception {
		// The portal must be running before the engine opens, so its base URL is valid for every
		// call.
		portal = PortalServer.start();
		Bridge.open();
	}

	@After
	public void stopIt() {
		portal.stop();
	}

	/**
	 * Requires exactly one answer line with the given prefix and returns what follows it.
	 */
	private static String answer(List<String> lines, String prefix) {
		assertEquals(1, lines.size());
		assertTrue(lines.get(0), lines.get(0).startsWith(prefix));
		return lines.get(0).substring(prefix.length());
	}

	@Test
	public void localDataDownloadsThePortalReportingProgressAndServesItsRolesTabsAndImages() throws Exception {
		// Base URL, platform, version and city code, two empty arguments, then the "data" and
		// "msg" callbacks.
		List<String> started = Bridge.call("LocalData", "start",
				"[\"" + portal.getBaseUrl() + "\",\"stb\",\"1.0\",\"0571\",\"\",\"\",\"data\",\"msg\"]");
		assertTrue(started.get(0), started.get(0).startsWith("notify msg S 准备下载角色数据 platFrom = stb ; versionCode = 1.0 ; cityCode = 0571"));
		// start answers OK last while the download goes on in the background.
		assertEquals("start OK \"OK\"", started.get(started.size() - 1));
		Bridge.await("notify msg S 下载流程完毕");
		String loadPath = ResDownloadManger.getInstance().getLoadPath();
		List<String> sent = Bridge.since(0);
		// The data callback receives the load path, and three images are reported saved.
		assertTrue(sent.toString(), sent.contains("notify data S " + loadPath));
		assertTrue(sent.toString(), sent.contains("notify msg S 角色信息存储成功 ！ " + loadPath + "roleinfo"));
		assertTrue(sent.toString(), sent.contains("notify msg S 图片存储成功 ！ image size = 3"));

		assertEquals(JSONObject.quote(loadPath), answer(Bridge.call("LocalData", "getLocalPath", "[]"), "getLocalPath OK "));
		// The payload is a JSON string; wrapping it as {"p":…} lets JSONObject unquote it.
		String image = new JSONObject("{\"p\":" + answer(Bridge.call("LocalData", "getLocalUrl",
				"[\"" + portal.getBaseUrl() + "/img/green.png\"]"), "getLocalUrl OK ") + "}").getString("p");
		assertTrue(image, new File(image).exists());
		// Role data comes back as a JSON string, hence the escaped quote before ":2".
		assertTrue(answer(Bridge.call("LocalData", "getRoleData", "[]"), "getRoleData OK ").contains("roleId\\\":2"));
		assertTrue(answer(Bridge.call("LocalData", "getTabData", "[\"2\",\"21\"]"), "getTabData OK ").contains("green.png"));
		// An unknown tab answers a bare null.
		assertEquals(Arrays.asList("getTabData OK null"), Bridge.call("LocalData", "getTabData", "[\"2\",\"99\"]"));
		assertEquals(Arrays.asList("getLocalUrl ERROR \"Invalid argument\""), Bridge.call("LocalData", "getLocalUrl", "[\"\"]"));
		// The system image path is a fixed directory plus the hash key of the address, answered
		// without any download.
		assertEquals(JSONObject.quote("/system/csc/defaultportal/img/" + HashKeyTool.hashKeyForDisk("http://a/b.png")),
				answer(Bridge.call("LocalData", "getSystemConfigImageData", "[\"http://a/b.png\"]"), "getSystemConfigImageData OK "));
		assertEquals(Arrays.asList("stop OK \"OK\""), Bridge.call("LocalData", "stop", "[]"));

		// without a city code the portal is not asked
		Bridge.call("LocalData", "start", "[\"" + portal.getBaseUrl() + "\",\"stb\",\"1.0\",\"\",\"\",\"\",\"data\",\"msg\"]");
		Bridge.await("notify msg S 系统参数错误");
	}

	@Test
	public void downloadServerSendsTheLoadedPathToItsListenerAndReadsTheFiles() throws Exception {
		// DownloadServer reads platform, version and area from system properties rather than from
		// its arguments.
		ShadowSystemProperties.override("sys.devices.type", "stb");
		ShadowSystemProperties.override("sys.devices.swv", "1.0");
		ShadowSystemProperties.override("persist.sys.area.id", "0571");
		assertEquals(Arrays.asList("prestart OK \"*M-KIT:Listener:add*\" keep"), Bridge.call("DownloadServer", "prestart", "[]"));
		Bridge.call("DownloadServer", "start", "[\"" + portal.getBaseUrl() + "\"]");
		// The loaded path arrives on prestart's kept callback, not on start's.
		String loaded = Bridge.await("prestart OK {\"url\":");
		String loadPath = ResDownloadManger.getInstance().getLoadPath();
		assertEquals("prestart OK " + new JSONObject().put("url", loadPath) + " keep", loaded);

		assertEquals(JSONObject.quote(loadPath), answer(Bridge.call("DownloadServer", "getWorkPath", "[]"), "getWorkPath OK "));
		// readFile answers the file's text as a JSON string, whose first character is "{".
		assertTrue(answer(Bridge.call("DownloadServer", "readFile", "[\"" + loadPath + "role_1/tab_11\"]"), "readFile OK ").startsWith("\"{"));
		String url = portal.getBaseUrl() + "/img/red.png";
		String local = new JSONObject(answer(Bridge.call("DownloadServer", "getLocalUrl", "[\"" + url + "\"]"), "getLocalUrl OK ")).getString("url");
		assertEquals(ResDownloadManger.getInstance().getLocalUrl(url), local);
		assertTrue(local, new File(local).exists());
		assertEquals(Collections.emptyList(), Bridge.call("DownloadServer", "stop", "[]"));
		assertEquals(Arrays.asList("pause INVALID_ACTION \"Invalid action\""), Bridge.call("DownloadServer", "pause", "[]"));
	}

	@Test
	public void logoConfigSendsTheNewLogosAndLaunchConfigTheImageOfTheNextStart() throws Exception {
		// request answers nothing at once; its result comes later on its kept callback.
		List<String> asked = Bridge.call("LogoConfig", "request", "[\"" + portal.getBaseUrl() + "\",\"1.0\",\"stb\",\"0571\"]");
		assertEquals(0, asked.size());
		String updated = Bridge.await("request OK ");
		String config = answer(Bridge.call("LogoConfig", "config", "[]"), "config OK ");
		// The update's payload equals what config answers afterwards.
		assertEquals("request OK " + config + " keep", updated);
		// config is a JSON string holding an object, so it is parsed twice.
		JSONObject logos = new JSONObject(new JSONObject("{\"c\":" + config + "}").getString("c"));
		assertTrue(logos.getString("json").contains("\"marqueeVersion\":\"2\""));
		assertTrue(logos.getString("localUrl").contains(PathNavigator.getLogoImagePath(app) + "/logo1"));
		// A notify line directly follows the update.
		assertEquals("notify", Bridge.since(0).get(Bridge.since(0).indexOf(updated) + 1));

		assertEquals(Arrays.asList("getLaunchImage OK null"), Bridge.call("LaunchConfig", "getLaunchImage", "[]"));
		// no host given: the store's own server is asked, and its launch image is kept
		StoreServer store = StoreServer.start();
		// With no host argument, LaunchConfig asks the server AppServer points at.
		AppServer.getInstance().setAddr("127.0.0.1", String.valueOf(store.getPort()));
		String before = PathNavigator.getLauncherFilePath(app);
		assertEquals(Arrays.asList("startRequest OK \"OK\""), Bridge.call("LaunchConfig", "startRequest", "[\"\",\"" + app.getPackageName() + "\"]"));
		// Waits until the launcher file path changes, which marks the request as finished.
		Loopers.idleUntil(() -> !PathNavigator.getLauncherFilePath(app).equals(before));
		// The answer stays null until setLaunchFilePath is called, so getLaunchImage reads a path
		// the application holds.
		assertEquals(Arrays.asList("getLaunchImage OK null"), Bridge.call("LaunchConfig", "getLaunchImage", "[]"));
		AppStoreApplication.getInstance().setLaunchFilePath(app);
		assertEquals(Arrays.asList("getLaunchImage OK " + JSONObject.quote(PathNavigator.getLauncherFilePath(app) + "/launch")),
				Bridge.call("LaunchConfig", "getLaunchImage", "[]"));
		// the image itself, a PNG file, not an answer of another kind (Robolectric decodes any bytes)
		byte[] saved = Files.readAllBytes(new File(PathNavigator.getLauncherFilePath(app), "launch").toPath());
		// ISO-8859-1 maps each byte to one character, so the first four bytes must be 0x89 then
		// "PNG", the PNG signature.
		assertEquals("\u0089PNG", new String(saved, 0, 4, StandardCharsets.ISO_8859_1));
		store.stop();
	}
}
