package com.lorretec.appstore.remoteinstall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lorretec.Until.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.widget.TextView;

import com.lorretec.appstore.MainActivity;
import com.lorretec.appstore.R;
import com.lorretec.appstore.activity.RemoteInstallActivity;
import com.lorretec.appstore.service.AppManagerService;

import org.apache.http.entity.InputStreamEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mkit.engine.MKit;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LanInstallTest {

	/** A box without internet: every connection but one to this machine is refused. */
	private static final SecurityManager OFFLINE = new SecurityManager() {
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkConnect(String host, int port) {
			if (!"127.0.0.1".equals(host)) {
				throw new SecurityException("offline: " + host);
			}
		}
	};

	private static final String BOUNDARY = "----Boundary7MA4YWxk";

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<WebService> web;
	private ActivityController<RemoteInstallActivity> screen;

	@Before
	public void setUp() {
		// singletons outlive a test: start each as a fresh process does
		ReflectionHelpers.setStaticField(AppManagerService.class, "sInstance", null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Opens the screen from the store's UI, through the engine bridge, on a box without internet
	 * whose wifi address is this machine's; the system creates the service the screen binds.
	 * Returns the address the screen shows.
	 */
	private String openScreen() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		MKit.getInstance().execute("AppLauncher", "startActivity",
				"[\"" + RemoteInstallActivity.class.getName() + "\"]", "AppLauncher1");
		screen = Robolectric.buildActivity(RemoteInstallActivity.class, shadowOf(app).getNextStartedActivity());
		web = Robolectric.buildService(WebService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebService.class),
				web.get().onBind(null));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) screen.get().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		System.setSecurityManager(OFFLINE);
		screen.setup();
		TextView address = screen.get().findViewById(R.id.local_address);
		until("the screen's address", () -> address.length() > 0);
		System.setSecurityManager(null);
		assertTrue(shadowOf(app).getBoundServiceConnections().contains(screen.get().conn));
		return address.getText().toString();
	}

	/**
	 * Leaving the screen unbinds the service, which the system then destroys; its server lets go
	 * of the port (when the thread blocked in accept has woken).
	 */
	@After
	public void closeScreen() throws Exception {
		System.setSecurityManager(null);
		if (screen != null) {
			screen.pause().stop().destroy();
			web.destroy();
			screen = null;
			until("the server's port to be free", LanInstallTest::portFree);
		}
	}

	private static boolean portFree() {
		try (ServerSocket socket = new ServerSocket(WebService.PORT)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Test
	public void anApkUploadedFromABrowserIsSavedAndInstalled() throws Exception {
		String address = openScreen();
		assertEquals("http://127.0.0.1:8888/", address);
		// the address is read without turning the box's wifi off
		assertTrue(((WifiManager) screen.get().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
		URI url = URI.create(address);
		String page = http(url, "GET / HTTP/1.1\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
		assertTrue(page, page.startsWith("HTTP/1.1 200"));
		assertTrue(page, page.contains("<form action=\"/b\" method=\"post\" enctype=\"multipart/form-data\">"));
		assertTrue(http(url, "GET /upload HTTP/1.1\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1))
				.startsWith("HTTP/1.1 501"));

		byte[] apk;
		try (InputStream in = getClass().getResourceAsStream("/sample.apk")) {
			apk = in.readAllBytes();
		}
		assertTrue(http(url, upload("sample.apk", apk)).startsWith("HTTP/1.1 200"));
		File saved = new File(Environment.getExternalStorageDirectory(), "appstore/third/sample.apk");
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent uploaded = sent.get(sent.size() - 1);
		assertEquals("com.remote.install.action", uploaded.getAction());
		assertEquals(saved.getPath(), uploaded.getStringExtra("fileName"));

		// the screen installs it after a second
		until("the install", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.parse("file://" + saved.getPath()), install.getData());
	}

	@Test
	public void anApkLargerThanOneReadIsSavedWholeAndInstalled() throws Exception {
		URI url = URI.create(openScreen());
		// the sample APK with 5000 bytes more in it
		ByteArrayOutputStream big = new ByteArrayOutputStream();
		try (ZipInputStream in = new ZipInputStream(getClass().getResourceAsStream("/sample.apk"));
				ZipOutputStream out = new ZipOutputStream(big)) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				out.putNextEntry(new ZipEntry(entry.getName()));
				in.transferTo(out);
			}
			byte[] data = new byte[5000];
			new Random(9).nextBytes(data);
			out.putNextEntry(new ZipEntry("assets/data.bin"));
			out.write(data);
		}
		byte[] apk = big.toByteArray();
		assertTrue(http(url, upload("big.apk", apk)).startsWith("HTTP/1.1 200"));
		File saved = new File(Environment.getExternalStorageDirectory(), "appstore/third/big.apk");
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		until("the install", () -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(Uri.parse("file://" + saved.getPath()), shadowOf(app).getNextStartedActivity().getData());
	}

	@Test
	public void twoUploadsWithinASecondInstallEachItsOwnFile() throws Exception {
		URI url = URI.create(openScreen());
		byte[] apk;
		try (InputStream in = getClass().getResourceAsStream("/sample.apk")) {
			apk = in.readAllBytes();
		}
		assertTrue(http(url, upload("first.apk", apk)).startsWith("HTTP/1.1 200"));
		assertTrue(http(url, upload("second.apk", apk)).startsWith("HTTP/1.1 200"));
		Set<Uri> installed = new HashSet<Uri>();
		until("both installs", () -> {
			Intent next = shadowOf(app).getNextStartedActivity();
			return next != null && installed.add(next.getData()) && installed.size() == 2;
		});
		File third = new File(Environment.getExternalStorageDirectory(), "appstore/third");
		assertEquals(Set.of(Uri.parse("file://" + new File(third, "first.apk").getPath()),
				Uri.parse("file://" + new File(third, "second.apk").getPath())), installed);
	}

	@Test
	public void anUploadWhileTheScreenIsClosingIsAnsweredWithAToastAndNoInstall() throws Exception {
		URI url = URI.create(openScreen());
		RemoteInstallActivity.activityFinish = true;
		byte[] apk;
		try (InputStream in = getClass().getResourceAsStream("/sample.apk")) {
			apk = in.readAllBytes();
		}
		assertTrue(http(url, upload("late.apk", apk)).startsWith("HTTP/1.1 200"));
		until("the toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.remote_activity_finished), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aClosingBoundaryThatArrivesInTwoReadsStaysOutOfTheSavedApk() throws Exception {
		byte[] apk = new byte[5000];
		new Random(9).nextBytes(apk);
		byte[] post = upload("split.apk", apk);
		String head = new String(post, StandardCharsets.ISO_8859_1);
		byte[] body = Arrays.copyOfRange(post, head.indexOf("\r\n\r\n") + 4, post.length);
		// the last read brings only the closing boundary's last five bytes
		int split = body.length - 5;
		InputStream reads = new ByteArrayInputStream(body) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, pos < split ? Math.min(len, split - pos) : len);
			}
		};
		new UploadHandler(null, app).saveApk(new InputStreamEntity(reads, body.length), BOUNDARY);
		File saved = new File(Environment.getExternalStorageDirectory(), "appstore/third/split.apk");
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void leavingTheScreenStopsTheServerAndFreesItsPort() throws Exception {
		URI url = URI.create(openScreen());
		assertTrue(http(url, "GET / HTTP/1.1\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1))
				.startsWith("HTTP/1.1 200"));
		closeScreen();
		assertTrue(portFree());
	}

	/** The request a browser sends from the upload page's form. */
	private static byte[] upload(String fileName, byte[] content) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"type\"\r\n\r\napk\r\n"
				+ "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
				+ "Content-Type: application/vnd.android.package-archive\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		body.write(content);
		body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
		ByteArrayOutputStream post = new ByteArrayOutputStream();
		post.write(("POST /b HTTP/1.1\r\nContent-Type: multipart/form-data; boundary=" + BOUNDARY
				+ "\r\nContent-Length: " + body.size() + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		body.writeTo(post);
		return post.toByteArray();
	}

	/** Sends one request in one piece and reads the whole answer. */
	private static String http(URI url, byte[] request) throws Exception {
		long deadline = System.currentTimeMillis() + 5000;
		while (true) {
			try (Socket socket = new Socket(url.getHost(), url.getPort())) {
				socket.setSoTimeout(5000);
				socket.getOutputStream().write(request);
				return new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
			} catch (java.net.ConnectException e) {
				// the server thread is still starting
				if (System.currentTimeMillis() > deadline) {
					throw e;
				}
				Thread.sleep(20);
			}
		}
	}
}
