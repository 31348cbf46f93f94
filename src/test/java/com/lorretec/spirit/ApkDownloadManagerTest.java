/*
 * Tests ApkDownloadManager end to end over loopback HTTP. addMsg shows a dialog with the model's
 * message, and btn_rightnow starts the download and shows the progress bar. The outcome comes back
 * through the listeners set in setUp: the model on completion, "cancel" on cancel, and the boolean
 * on an error. A finished download saves the body at the model's path plus .apk, while a cancelled
 * one leaves no file there.
 */
package com.lorretec.spirit;

import static com.lorretec.Until.until;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorretec.appstore.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.WebHost;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloadManagerTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The listeners write this list and the until polls and asserts read it; a copy-on-write list
	 * lets both sides use it without locking.
	 */
	private final List<Object> reported = new CopyOnWriteArrayList<Object>();
	private WebHost host;
	private ApkDownloadManager manager;

	@Before
	public void setUp() throws Exception {
		host = new WebHost();
		// one manager per process; each test starts as a fresh process would
		ReflectionHelpers.setStaticField(ApkDownloadManager.class, "mSelf", null);
		manager = ApkDownloadManager.getInstance(app);
		manager.setDownLoadCompleteListener1(bean -> reported.add(bean));
		manager.setDownLoadErrorListener1(isCancel -> reported.add(isCancel));
		manager.setDownLoadCancelListener1(bean -> reported.add("cancel"));
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private ApkDownloadModel model(String url) {
		ApkDownloadModel model = new ApkDownloadModel();
		model.setmDownloadUrl(url);
		model.setmFilePath(new File(app.getCacheDir(), "app").getPath());
		model.setmMsg("A new version is out");
		return model;
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void rightNowDownloadsTheApkWithProgressAndReportsCompletion() throws Exception {
		ApkDownloadModel model = model(host.url("/app.apk"));
		manager.addMsg(model);
		assertTrue(dialog().isShowing());
		assertEquals("A new version is out", ((TextView) dialog().findViewById(R.id.tv_show)).getText().toString());

		dialog().findViewById(R.id.btn_rightnow).performClick();
		assertEquals(View.VISIBLE, dialog().findViewById(R.id.pb_download_process).getVisibility());
		until("complete", () -> reported.size() == 1);
		assertSame(model, reported.get(0));
		// The saved file must match, byte for byte, the resource the host serves.
		try (InputStream served = WebHost.class.getResourceAsStream("webhost/app.apk")) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(model.getmFilePath() + ".apk").toPath()));
		}
		// Progress is polled on its own, since the test does not assume it reads 100 at the moment
		// completion is reported.
		until("progress", () -> ((ProgressBar) dialog().findViewById(R.id.pb_download_process)).getProgress() == 100);
	}

	@Test
	public void cancelDuringTheDownloadReportsACancelledFailureAndLeavesNoFile() throws Exception {
		// A bare socket lets the test hold the request open, and the 10 s timeout makes accept
		// fail rather than hang if no request arrives.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			server.setSoTimeout(10000);
			ApkDownloadModel model = model("http://127.0.0.1:" + server.getLocalPort() + "/app.apk");
			manager.addMsg(model);
			dialog().findViewById(R.id.btn_rightnow).performClick();
			try (Socket download = server.accept()) {
				// the user cancels while the download waits for the host's answer
				dialog().findViewById(R.id.btn_cancel).performClick();
				assertFalse(dialog().isShowing());
				// A 4-byte answer goes out only after the cancel; the error listener then reports
				// true, so the list reads "cancel" and then true.
				download.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4\r\n\r\n.apk".getBytes());
				until("failure", () -> reported.size() == 2);
			}
			assertEquals(List.of("cancel", true), reported);
			assertFalse(new File(model.getmFilePath() + ".apk").exists());
		}
	}

	@Test
	public void anUnreachableUrlReportsFailure() throws Exception {
		int port;
		// Binding and closing at once leaves a loopback port with nothing listening, so the
		// connection is refused and the error listener reports false.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = closed.getLocalPort();
		}
		manager.addMsg(model("http://127.0.0.1:" + port + "/app.apk"));
		dialog().findViewById(R.id.btn_rightnow).performClick();
		until("failure", () -> reported.size() == 1);
		assertEquals(false, reported.get(0));
	}
}
