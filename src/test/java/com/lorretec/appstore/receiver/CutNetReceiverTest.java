/*
 * Checks that the connectivity receiver kills the store's remote process, and only that one, when
 * no network is active. A connectivity broadcast while a network is active kills nothing.
 */
package com.lorretec.appstore.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class CutNetReceiverTest {

	@Test
	public void losingTheNetworkEndsTheRemoteProcess() {
		Application app = RuntimeEnvironment.getApplication();
		// Two processes: the app's own with pid 100, and its remote process with pid 101.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(
				new RunningAppProcessInfo("com.lorretec.appstore", 100, null),
				new RunningAppProcessInfo("com.lorretec.appstore.remote", 101, null)));

		// Robolectric starts with an active network, so this broadcast must not kill anything.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowProcess.wasKilled(101));

		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow reports no connection at all.
		shadowOf(network).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(101));
		// The app's own process is spared.
		assertFalse(ShadowProcess.wasKilled(100));
	}
}
