/*
 * Checks that package added, replaced and removed events keep the "my apps" database in step with
 * what is installed. install() registers the package with the PackageManager shadow. send() first
 * checks that the manifest declares the receiver for the event, then delivers it directly, and the
 * test polls the database until the receiver's write shows.
 */
package com.lorretec.appstore.receiver;

import static com.lorretec.Until.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lorretec.appstore.database.AppInfoEntity;
import com.lorretec.appstore.database.FreshDatabase;
import com.lorretec.appstore.database.MyAppInfoService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageOperateReceiverTest {

	private static final String CLOCK = "com.example.clock";

	private final Application app = RuntimeEnvironment.getApplication();
	private MyAppInfoService myApps;

	@Before
	public void freshDatabase() throws Exception {
		// Each test starts from an empty "my apps" database.
		FreshDatabase.forThisTest();
		myApps = new MyAppInfoService(app);
	}

	private void install(String versionName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = CLOCK;
		info.versionName = versionName;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = CLOCK;
		// A non-localized label is what the receiver reads as the app's name.
		info.applicationInfo.nonLocalizedLabel = "Big Clock";
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * Delivers the package event to the receiver as the system does, once the manifest declares it
	 * for the event (Robolectric registers manifest receivers by their actions only, so it would not
	 * match the package: data of these events).
	 */
	private void send(String action, boolean replacing) {
		Intent intent = new Intent(action, Uri.parse("package:" + CLOCK)).putExtra(Intent.EXTRA_REPLACING, replacing);
		List<String> declared = new ArrayList<String>();
		// queryBroadcastReceivers matches the manifest's intent filters against the whole intent,
		// including the package: data.
		for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			declared.add(receiver.activityInfo.name);
		}
		assertTrue(declared.contains(PackageOperateReceiver.class.getName()));
		// Delivered directly rather than broadcast, since a broadcast would not reach the
		// receiver, as noted above.
		new PackageOperateReceiver().onReceive(app, intent);
	}

	private AppInfoEntity clock() {
		return myApps.getAppInfoEntityByAppPackageName(CLOCK);
	}

	@Test
	public void anAddedReplacedAndRemovedPackageKeepsMyAppsRight() throws Exception {
		install("2.0", 20);
		send(Intent.ACTION_PACKAGE_ADDED, false);
		// The entry may be written after onReceive returns, so the database is polled.
		until("the added app", () -> clock() != null);
		assertEquals("Big Clock 2.0 20", clock().getAppName() + " " + clock().getVersion() + " " + clock().getVersionCode());
		assertEquals("2 5 1", clock().getInstallStatus() + " " + clock().getDownloadStatus() + " " + clock().getUpdateStatus());

		install("2.1", 21);
		send(Intent.ACTION_PACKAGE_REPLACED, false);
		// The version code is stored as a string, so the test compares it with "21".
		until("the new version", () -> "21".equals(clock().getVersionCode()));
		assertEquals("2.1", clock().getVersion());

		// an update removes the old package first: the app stays
		send(Intent.ACTION_PACKAGE_REMOVED, true);
		// A removal marked as replacing leaves the entry in place.
		assertNotNull(clock());
		send(Intent.ACTION_PACKAGE_REMOVED, false);
		// A plain removal deletes the entry.
		until("the removal", () -> clock() == null);
	}
}
