/*
 * Runs CleanMainActivity and its two info providers against Robolectric's activity manager,
 * package manager and StatFs. Before each test, use sets how much memory and storage is taken and
 * a leftover folder is written to external storage. The activity scans, pauses, then cleans: it
 * kills background packages, deletes leftover and APK files, and shows space figures and a status,
 * which the tests wait for with until. Which apps are installed and which processes run decide
 * what the scan finds, so each test sets them before the activity is built.
 */
package com.lorretec.clean;

import static com.lorretec.Until.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.clean.engine.ProcessInfoProvider;
import com.lorretec.clean.engine.UninstallReminderInfoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The shadow below takes the place of ActivityManager's shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CleanMainActivityTest.ShadowProcessMemory.class)
public class CleanMainActivityTest {

	/** Robolectric's ActivityManager gives no per-process memory; here each process has 2 MB. */
	@Implements(ActivityManager.class)
	public static class ShadowProcessMemory extends ShadowActivityManager {
		/**
		 * The figure is in kilobytes: 2048 for every pid passed in.
		 */
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
			for (int i = 0; i < pids.length; i++) {
				infos[i] = new Debug.MemoryInfo();
				infos[i].dalvikPrivateDirty = 2048;
			}
			return infos;
		}
	}

	private final Context app = RuntimeEnvironment.getApplication();
	private final ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
	private final File sd = Environment.getExternalStorageDirectory();
	private final File leftover = new File(sd, "com.example.leftover");

	@Before
	public void setUp() throws Exception {
		// Every test starts at 90 % in use with a 300-byte file under the leftover folder.
		use(0.9);
		write(new File(leftover, "cache/a.tmp"), 300);
	}

	/** Memory and storage (1000 blocks of 4 KB) both in use at the given share. */
	private void use(double share) throws Exception {
		long total = 0;
		for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
			if (line.startsWith("MemTotal:")) {
				// MemTotal is given in kB, and shifting by 10 turns it into bytes, e.g. 8000 kB
				// becomes 8,192,000.
				total = Long.parseLong(line.replaceAll("\\D", "")) << 10;
			}
		}
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = (long) (total * (1 - share));
		shadowOf(am).setMemoryInfo(memory);
		// At 0.9 this is round(100.0) = 100 available blocks of 1000, and at 0.3 it is 700; both
		// paths get the same figures, with free equal to available.
		int available = (int) Math.round(1000 * (1 - share));
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, available, available);
		ShadowStatFs.registerStats(sd, 1000, available, available);
	}

	private static void write(File f, int size) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
	}

	private void install(String packageName) {
		PackageInfo p = new PackageInfo();
		p.packageName = packageName;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = packageName;
		// Registering the package makes it installed for the package manager the activity queries.
		shadowOf(app.getPackageManager()).installPackage(p);
	}

	private static String text(CleanMainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void scansCleansAndShowsWhatWasFreed() throws Exception {
		install("com.example.running");
		// A running app process with pid 1234, for the cleaner to kill.
		shadowOf(am).setProcesses(List.of(new ActivityManager.RunningAppProcessInfo("com.example.running", 1234, null)));
		File apk = new File(sd, "Download/old.apk");
		write(apk, 500);

		CleanMainActivity activity = Robolectric.buildActivity(CleanMainActivity.class).setup().get();
		until("used space shown", () -> text(activity, R.id.take_up_storage).length() > 0);
		// 900 of 1000 blocks of 4096 bytes are in use: 3,686,400 bytes, about 3.5M, of 4,096,000,
		// about 3.9M.
		assertEquals("3.5M/3.9M", text(activity, R.id.take_up_storage));
		// StatFs and the memory figures do not follow the deletions here: they drop to 30 % in use
		use(0.3);
		String done = app.getString(R.string.clean_best_status);
		until("cleaned", () -> done.equals(text(activity, R.id.status_title)));

		// The shadow records the package passed to killBackgroundProcesses.
		assertEquals("com.example.running", shadowOf(am).getBackgroundPackage());
		assertFalse(leftover.exists());
		assertFalse(apk.exists());
		assertEquals(app.getString(R.string.clean_storage_space), text(activity, R.id.take_up_storage_txt));
		assertEquals("2.3M", text(activity, R.id.take_up_storage));
		// Once cleaning is done, Enter closes the screen; during the scan it does not, as the last
		// test shows.
		activity.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backgroundProcessMemoryIsShownFromKilobytes() {
		shadowOf(am).setProcesses(List.of(new ActivityManager.RunningAppProcessInfo("com.example.running", 1234, null)));
		assertEquals("2.0M", new ProcessInfoProvider(app).getAllRunningAppProcessesMemory(true));
	}

	@Test
	public void eachLeftoverPathIsListedOnce() throws Exception {
		write(new File(leftover, "data.bin"), 100);
		List<String> paths = new UninstallReminderInfoProvider(app).getAllUninstallReminder();
		// The test does not rely on the provider's order, so the list is sorted; the folder, its
		// subfolder and both files must each appear once.
		paths.sort(null);
		assertEquals(List.of(leftover.getPath(), leftover + "/cache", leftover + "/cache/a.tmp", leftover + "/data.bin"), paths);
	}

	@Test
	public void withNothingToCleanItOnlyGradesTheBoxAndKeepsAnInstalledAppsFolder() throws Exception {
		install("com.example.leftover");
		// Only a system process runs, so nothing is killed, and with the leftover's package
		// installed its folder is not deleted either.
		shadowOf(am).setProcesses(List.of(new ActivityManager.RunningAppProcessInfo("system", 1000, null)));

		CleanMainActivity activity = Robolectric.buildActivity(CleanMainActivity.class).setup().get();
		String graded = app.getString(R.string.bad_status);
		until("graded", () -> graded.equals(text(activity, R.id.status_title)));

		assertTrue(new File(leftover, "cache/a.tmp").exists());
		assertNull(shadowOf(am).getBackgroundPackage());
	}

	@Test
	public void backLeavesDuringTheScanButEnterDoesNot() throws Exception {
		CleanMainActivity activity = Robolectric.buildActivity(CleanMainActivity.class).setup().get();
		activity.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		// the steps stop with the screen: past the pause before cleaning, nothing has been cleaned
		for (int i = 0; i < 100; i++) {
			// Each round moves the main looper's clock on by 100 ms, 10 s in all, and the sleep
			// gives background threads time to post their steps.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		assertTrue(new File(leftover, "cache/a.tmp").exists());
		assertNull(shadowOf(am).getBackgroundPackage());
	}
}
