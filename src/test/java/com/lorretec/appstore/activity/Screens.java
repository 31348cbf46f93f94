/*
 * Shared helpers for the screen and service tests, all working on Robolectric's single application
 * and main looper. They point the program at a local StoreServer and complete the download-service
 * binding the application began. They also serve a download that never ends and send
 * remote-control key presses. Most of them idle the main looper after acting, so broadcasts,
 * layout and posted work have run before the caller asserts.
 */
package com.lorretec.appstore.activity;

import static com.lorretec.Until.until;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.download.aidl.AppDownloadService;
import com.lorretec.appstore.download.aidl.IDownloadService;
import com.lorretec.appstore.download.aidl.RemoteProcess;
import com.lorretec.appstore.view.TwoWayGridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import standin.StoreServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

/**
 * Test glue for the native screens: the download service connection that Robolectric does not
 * make by itself, the store stand-in and a download that keeps running, and key presses.
 */
public final class Screens {

	private Screens() {
	}

	/**
	 * Starts the download service and connects the connection the application bound at start, as
	 * Android does across the service's process (RemoteProcess); returns AppStoreApplication.mDlService.
	 */
	public static IDownloadService connectDownloadService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadowApp = shadowOf(app);
		// The application binds on its own timing at start, so the helper waits for that binding
		// before using its connection.
		until("the application bound the download service", () -> !shadowApp.getBoundServiceConnections().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		// the application's intent and flags
		Intent intent = new Intent("com.lorretec.appstore.download.remoteservice").setClass(app, AppDownloadService.class);
		RemoteProcess process = RemoteProcess.of(intent.getComponent());
		process.start(intent, 1);
		// get(0) takes the application's first bound connection as the download service's; start,
		// with start id 1, comes before connect, as for a service that is both started and bound.
		process.connect(intent, shadowApp.getBoundServiceConnections().get(0), Context.BIND_IMPORTANT);
		return AppStoreApplication.mDlService;
	}

	/**
	 * Starts the store stand-in and points the program at it with the broadcast its
	 * ConfigServerUrlReceiver takes.
	 */
	public static StoreServer startStore() throws Exception {
		StoreServer store = StoreServer.start();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(
				"com.lorretec.appstore.configserverurl.action").putExtra("APP_URL", store.appUrl()));
		// Idling delivers the broadcast to its receiver before the server is returned, so the
		// caller's first request already goes to the new URL.
		shadowOf(Looper.getMainLooper()).idle();
		return store;
	}

	/**
	 * A loopback HTTP download that sends a byte every half second, so that it keeps running
	 * until its client goes.
	 */
	static final class Trickle implements AutoCloseable {
		/**
		 * Port 0 lets the system pick a free port, which url reads back; binding to the loopback
		 * address keeps the server off other interfaces.
		 */
		private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		private final Thread answer = new Thread(this::answer);

		Trickle() throws IOException {
			// As a daemon, the thread cannot keep the test JVM alive when a test never lets it
			// end.
			answer.setDaemon(true);
			answer.start();
		}

		String url(String file) {
			return "http://127.0.0.1:" + server.getLocalPort() + "/" + file;
		}

		/** Waits (ten seconds at most) until the downloading client has hung up. */
		void awaitClientGone() throws InterruptedException {
			answer.join(10000);
			assertFalse(answer.isAlive());
		}

		@Override
		public void close() throws IOException {
			server.close();
		}

		private void answer() {
			try (Socket client = server.accept()) {
				OutputStream out = client.getOutputStream();
				// The header promises 100000 bytes but only one byte goes out every 500 ms, so the
				// body would take 50000 seconds, about 14 hours; the download is always still
				// running when a test looks.
				out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\nConnection: close\r\n\r\n".getBytes("US-ASCII"));
				// The loop leaves only through an exception, so a failed write after the client
				// hangs up is what ends the thread that awaitClientGone joins.
				while (true) {
					out.write(0);
					out.flush();
					Thread.sleep(500);
				}
			} catch (Exception gone) {
				// the client hung up, or the test closed the server
			}
		}
	}

	/** The next intent that started the given service, skipping other services' intents. */
	static Intent startedService(Class<?> service) {
		ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
		// Intents of other services are taken off the queue by this loop and lost, and null comes
		// back once the queue is empty.
		for (Intent intent; (intent = shadowApp.getNextStartedService()) != null;) {
			if (intent.getComponent() != null
					&& service.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		return null;
	}

	/** Selects an item of a grid and presses OK on it, as the remote control does. */
	static void clickItem(Activity activity, TwoWayGridView grid, int position) {
		// Focus comes first so the key press goes to the grid; the idle lets the selection settle
		// before OK is pressed.
		grid.requestFocus();
		grid.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
	}

	/** Presses and releases a key on the screen. */
	static void press(Activity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
