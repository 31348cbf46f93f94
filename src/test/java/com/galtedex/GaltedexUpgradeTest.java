package com.galtedex;

import static com.galtedex.Loopers.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;

import com.galtedex.GaltedexUpgradeImp.GaltedexUpgradedAgent;
import com.galtedex.UpgradeUI.AboutDialog;
import com.galtedex.UpgradeUI.UpgradeUI;
import com.galtedex.utils.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import standin.UpgradeServer;

@RunWith(RobolectricTestRunner.class)
public class GaltedexUpgradeTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private UpgradeServer server;

	@Before
	public void setUp() throws Exception {
		server = UpgradeServer.start();
		GaltedexUpgradedAgent.setServerAddress(server.getServerPath());
	}

	@After
	public void tearDown() {
		UpgradeUI.cancelHintDialog();
		server.stop();
	}

	private void installed(int versionCode, String versionName) {
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.versionCode = versionCode;
		info.versionName = versionName;
	}

	/** Starts the upgrade service as the SDK does and waits for the result of its first check. */
	private String check() throws Exception {
		GaltedexUpgradedAgent.setUpgrade(app);
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildService(GaltedexUpgradeService.class, started).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		idleUntil(() -> !statuses().isEmpty());
		String status = statuses().get(0);
		ShadowLog.clear();
		return status;
	}

	private static List<String> statuses() {
		return ShadowLog.getLogsForTag("GaltedexUpdateAgent").stream().map(log -> log.msg)
				.filter(msg -> msg.startsWith("------------>upgradeStatus=")).map(msg -> msg.substring(27))
				.collect(Collectors.toList());
	}

	private int id(String name) {
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	@Test
	public void aForcedUpgradeIsPromptedDownloadedAndInstalledAndTheApkGoesAfterTheInstall() throws Exception {
		assertEquals("4", check());
		AboutDialog dialog = (AboutDialog) ShadowDialog.getLatestDialog();
		assertEquals(2003, dialog.getWindow().getAttributes().type);
		assertTrue(dialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals("AppStore1.2——升级信息", ((TextView) dialog.findViewById(id("title_text"))).getText().toString());

		dialog.findViewById(id("upgrade_rightnow")).performClick();
		idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return shadowOf(app).peekNextStartedActivity() != null;
		});
		File apk = new File(Tools.getDownloadApkPath(), "upgrade.apk");
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(UpgradeServer.class.getResourceAsStream("upgrade/appstore-1.2.apk").readAllBytes(),
				Files.readAllBytes(apk.toPath()));

		// Robolectric registers the manifest's receivers by their actions only, so a package: event
		// would miss them: the install receiver gets it as the system delivers it; another app's
		// install leaves the upgrade in place
		new InstallApkBroadcastReceiver().onReceive(app,
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.clock")));
		assertTrue(apk.exists());
		new InstallApkBroadcastReceiver().onReceive(app,
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app.getPackageName())));
		assertFalse(apk.exists());
	}

	@Test
	public void eachCheckResultReachesTheListener() throws Exception {
		installed(2, "1.1");
		assertEquals("1", check());
		assertEquals(1, ((AboutDialog) ShadowDialog.getLatestDialog()).upgradeType);
		installed(3, "1.2");
		assertEquals("2", check());
		// names are compared part by part: 1.10 is past 1.2
		installed(3, "1.10");
		assertEquals("2", check());
		server.stop();
		assertEquals("3", check());
	}
}
