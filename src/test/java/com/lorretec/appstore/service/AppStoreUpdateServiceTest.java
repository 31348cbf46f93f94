/*
 * Tests the store's self-update. MainActivity starts AppStoreUpdateService, which asks the server
 * for a newer store version, shows an update dialog, downloads the APK, starts the installer and
 * then stops. The installed version code decides the case: 1 gets an optional offer, 0 a forced
 * one, and 2 none. startTheStore sets that version and runs each start of the service, and the
 * await helpers poll for the dialog, the install intent and the service's stop.
 */
package com.lorretec.appstore.service;

import static com.lorretec.Until.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.lorretec.appstore.activity.Screens;
import com.lorretec.appstore.MainActivity;
import com.lorretec.appstore.R;
import com.lorretec.appstore.utils.FileUtil;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class AppStoreUpdateServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private StoreServer server;

	@Before
	public void pointTheStoreAtTheStandIn() throws Exception {
		server = Screens.startStore();
		// UpdateManager is a process-wide singleton with a static state; each test starts idle
		Field manager = UpdateManager.class.getDeclaredField("updateManager");
		manager.setAccessible(true);
		manager.set(null, null);
		Field status = UpdateManager.class.getDeclaredField("status");
		status.setAccessible(true);
		status.set(null, UpdateManager.IDLE);
	}

	@After
	public void stopTheStandIn() {
		server.stop();
	}

	/** Opens the main screen with the store at this version code and runs the service it starts. */
	private void startTheStore(int versionCode) {
		// Sets the version code the package manager reports for the store itself; the tests use 0,
		// 1 and 2.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
		Robolectric.buildActivity(MainActivity.class).create();
		// Only starts of AppStoreUpdateService are run; other services MainActivity starts are
		// drained and ignored.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			if (started.getComponent().getClassName().equals(AppStoreUpdateService.class.getName())) {
				Robolectric.buildService(AppStoreUpdateService.class, started).create().startCommand(0, 1);
			}
		}
	}

	private boolean serviceStopped() {
		// Each call takes one stopped-service intent off the queue, so polling also discards stops
		// of other services until this service's stop appears.
		Intent stopped = shadowOf(app).getNextStoppedService();
		return stopped != null && stopped.getComponent().getClassName().equals(AppStoreUpdateService.class.getName());
	}

	private Dialog awaitDialog() throws Exception {
		until("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The hint text is checked as well, so that a different dialog cannot pass for the update
		// dialog.
		assertEquals("Faster lists.", ((TextView) dialog.findViewById(R.id.hint)).getText().toString());
		return dialog;
	}

	private void awaitTheInstall(File folder) throws Exception {
		until("the install", () -> shadowOf(app).peekNextStartedActivity() != null);
		File apk = new File(folder, "AppStore_1.1.apk");
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The expected MD5 of the served APK, so a truncated or altered download fails here.
		assertEquals("fe676a820afbdd89e2bbbc3173a9c2de", FileUtil.getFileMD5(apk));
		// After starting the installer, the service must stop itself.
		until("the end of the service", this::serviceStopped);
	}

	@Test
	public void anOptionalUpdateIsOfferedAndDownloadedOnRequest() throws Exception {
		startTheStore(1);
		Dialog dialog = awaitDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_layout).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.forced_layout).getVisibility());
		dialog.findViewById(R.id.download_btn).performClick();
		// Without mounted external storage, the APK goes to the app's private download directory.
		awaitTheInstall(app.getDir("download", Context.MODE_PRIVATE));
	}

	@Test
	public void withExternalStorageTheDownloadMakesTheWholeAppstoreDownloadFolder() throws Exception {
		// With storage mounted, the APK must land in appstore/download there, which means both
		// folders must be created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		startTheStore(1);
		awaitDialog().findViewById(R.id.download_btn).performClick();
		awaitTheInstall(new File(Environment.getExternalStorageDirectory(), "appstore/download"));
	}

	@Test
	public void aForcedUpdateOffersOnlyUpdateOrExit() throws Exception {
		startTheStore(0);
		Dialog dialog = awaitDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.forced_layout).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.btn_layout).getVisibility());
		dialog.findViewById(R.id.update_btn).performClick();
		awaitTheInstall(app.getDir("download", Context.MODE_PRIVATE));
	}

	@Test
	public void aDeclinedOptionalUpdateIsNotOfferedAgain() throws Exception {
		startTheStore(1);
		// Cancelling the optional offer must end the service.
		awaitDialog().findViewById(R.id.cancel_btn).performClick();
		until("the end of the service", this::serviceStopped);

		// Clears the dialog from the first run, so the null check below sees only the second run.
		ShadowDialog.reset();
		// The same version again: the declined offer must not reappear, and the service must still
		// stop.
		startTheStore(1);
		until("the end of the service", this::serviceStopped);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void noUpdateOrAServerErrorEndsTheService() throws Exception {
		startTheStore(2);
		until("the end of the service", this::serviceStopped);

		// The second run gets HTTP 500; no dialog from either run and no install may follow.
		server.failWith(500);
		startTheStore(1);
		until("the end of the service", this::serviceStopped);
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
