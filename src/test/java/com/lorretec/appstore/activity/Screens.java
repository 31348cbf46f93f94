package com.lorretec.appstore.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.view.KeyEvent;

import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.download.aidl.AppDownloadService;
import com.lorretec.appstore.download.aidl.IDownloadService;
import com.lorretec.appstore.view.TwoWayGridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test glue for the native screens: the download service connection that Robolectric does not
 * make by itself, bounded waits for the screens' background threads, and key presses.
 */
final class Screens {

	private Screens() {
	}

	/**
	 * Creates the download service and hands its binder to the connection the application bound
	 * at start, as Android would; returns AppStoreApplication.mDlService.
	 */
	static IDownloadService connectDownloadService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadowApp = shadowOf(app);
		waitUntil(() -> !shadowApp.getBoundServiceConnections().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		List<ServiceConnection> connections = shadowApp.getBoundServiceConnections();
		AppDownloadService service = Robolectric.buildService(AppDownloadService.class).create().get();
		connections.get(0).onServiceConnected(new ComponentName(app, AppDownloadService.class),
				service.onBind(new Intent()));
		return AppStoreApplication.mDlService;
	}

	/** The next intent that started the given service, skipping other services' intents. */
	static Intent startedService(Class<?> service) {
		ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
		for (Intent intent; (intent = shadowApp.getNextStartedService()) != null;) {
			if (intent.getComponent() != null
					&& service.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		return null;
	}

	/**
	 * Runs the main looper, a frame at a time so that layouts happen, until the condition holds;
	 * fails after ten seconds.
	 */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + 10_000_000_000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			if (condition.call()) {
				return;
			}
			if (System.nanoTime() > end) {
				fail("condition not met in time");
			}
			Thread.sleep(10);
		}
	}

	/** Selects an item of a grid and presses OK on it, as the remote control does. */
	static void clickItem(Activity activity, TwoWayGridView grid, int position) {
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
