/*
 * Drives local install end to end. A removable volume backed by a temporary folder is offered on
 * the device screen, opening it lists the APKs found on it, choosing one starts the package
 * installer on its file, and ejecting the drive closes the file list. setUp writes the files and
 * block counts, mount() registers volumes with the StorageManager shadow, and openDevices() opens
 * the screen through the engine bridge and runs the BackService it asks for.
 */
package com.lorretec.appstore.localinstall;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lorretec.Until.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorretec.appstore.MainActivity;
import com.lorretec.appstore.R;
import com.lorretec.appstore.activity.ShowDeviceActivity;
import com.lorretec.appstore.activity.ShowFileActivity;
import com.lorretec.appstore.localinstall.data.MultimediaFile;
import com.lorretec.appstore.service.AppManagerService;
import com.lorretec.appstore.service.BackService;
import com.lorretec.appstore.view.LongPageGridView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mkit.engine.MKit;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UsbInstallTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private StorageManager storage;
	private File usb;

	/** A drive with an APK at its top, one in a folder, a hidden one and a text file. */
	@Before
	public void setUp() throws Exception {
		// singletons outlive a test: start each as a fresh process does
		MultiMedia.mDBus = null;
		// Nulled so the service instance is built for this test's application.
		ReflectionHelpers.setStaticField(AppManagerService.class, "sInstance", null);
		usb = tmp.newFolder("usb0");
		new File(usb, "sub").mkdir();
		// The same APK bytes are written three ways: at the top, in a folder with an upper-case
		// extension, and as a dot-prefixed hidden file.
		try (InputStream in = getClass().getResourceAsStream("/sample.apk")) {
			byte[] apk = in.readAllBytes();
			Files.write(new File(usb, "game.apk").toPath(), apk);
			Files.write(new File(usb, "sub/tool.APK").toPath(), apk);
			Files.write(new File(usb, ".hidden.apk").toPath(), apk);
		}
		// A one-byte file that is not an APK.
		Files.write(new File(usb, "notes.txt").toPath(), new byte[] { 1 });
		// 100 total, 50 free and 40 available blocks. With ShadowStatFs's 4096-byte blocks that is
		// 400 KB in all and 160 KB available: the "160.00 KB/400.00 KB" the grid shows.
		ShadowStatFs.registerStats(usb, 100, 50, 40);
		storage = app.getSystemService(StorageManager.class);
	}

	private void mount(File dir, String state) {
		// The volume is named after the folder, described as "USB" and removable; its state
		// decides whether the device screen offers it.
		shadowOf(storage).addStorageVolume(new StorageVolumeBuilder(dir.getName(), dir, "USB",
				Process.myUserHandle(), state).setIsRemovable(true).build());
	}

	/**
	 * Opens the device screen from the store's UI, through the engine bridge; the screen starts the
	 * service that finds the drives and tells the screen.
	 */
	private ShowDeviceActivity openDevices() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// The class name goes to the bridge as a one-element JSON array; the resulting start is
		// read back from the application shadow.
		MKit.getInstance().execute("AppLauncher", "startActivity",
				"[\"" + ShowDeviceActivity.class.getName() + "\"]", "AppLauncher1");
		ShowDeviceActivity screen = Robolectric.buildActivity(ShowDeviceActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		Intent service;
		// Robolectric records started services without running them, so other services are skipped
		// until BackService is found, and then it is created and started by hand.
		do {
			service = shadowOf(app).getNextStartedService();
		} while (!BackService.class.getName().equals(service.getComponent().getClassName()));
		Robolectric.buildService(BackService.class, service).create().startCommand(0, 1);
		// Lets what the service posted to the main looper reach the screen.
		idle();
		return screen;
	}

	@Test
	public void apksOnAUsbDriveAreListedAndInstalledUntilTheDriveIsRemoved() throws Exception {
		mount(usb, Environment.MEDIA_MOUNTED);
		// a drive that is not mounted is not offered
		File off = tmp.newFolder("usb1");
		// Gives the unmounted folder real stats too, so only its state keeps it off the list.
		ShadowStatFs.registerStats(off, 100, 50, 40);
		mount(off, Environment.MEDIA_UNMOUNTED);
		LongPageGridView grid = openDevices().findViewById(R.id.gridview);
		assertEquals(1, grid.getChildCount());
		View drive = grid.getChildAt(0);
		assertEquals("U盘", text(drive, R.id.text));
		assertEquals("160.00 KB/400.00 KB", text(drive, R.id.devicename));

		// Touch events at the cell's corner go through the grid's own click handling.
		tap(grid, drive);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(ShowFileActivity.class.getName(),
				app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
		// not laid out: its cells (grid_scale_item) come with the store's other screens
		ActivityController<ShowFileActivity> files = Robolectric.buildActivity(ShowFileActivity.class, open)
				.create().start().resume();
		TextView count = files.get().findViewById(R.id.count);
		// The expected total is two: game.apk and sub/tool.APK. The hidden file and the text file
		// are not counted.
		until("the scan of the drive", () -> "共2个安装包".equals(count.getText().toString()));
		assertEquals("U盘", text(files.get().getWindow().getDecorView(), R.id.title));
		List<String> names = new ArrayList<String>();
		MultimediaFile device = MultiMedia.getDeivcelist(app).get(0);
		for (MultimediaFile f : MultiMedia.getClassificationlist(app, device, 3)) {
			names.add(f.getFileName());
		}
		assertEquals(List.of("game.apk", "tool.APK"), names);

		LongPageGridView fileGrid = files.get().findViewById(R.id.twoway_gridview);
		// Position 0 is game.apk, so the install intent views that file's URI with the APK MIME
		// type.
		fileGrid.performItemClick(null, 0, 0);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.parse("file://" + new File(usb, "game.apk").getAbsolutePath()), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// The volume list is emptied before the eject broadcast, so a screen that re-reads the
		// volumes finds the drive gone.
		shadowOf(storage).resetStorageVolumeList();
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(usb)));
		idle();
		assertTrue(files.get().isFinishing());
	}

	@Test
	public void aDrivePluggedInWhileTheScreenIsOpenIsListedAtTheNextRefresh() {
		ShowDeviceActivity screen = openDevices();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.nodevices).getVisibility());

		mount(usb, Environment.MEDIA_MOUNTED);
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(usb)));
		// the device list is sent to the screen at most every two seconds
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After the two-second window, a short idle runs the update the window released.
		idle();
		assertEquals(View.GONE, screen.findViewById(R.id.nodevices).getVisibility());
		LongPageGridView grid = screen.findViewById(R.id.gridview);
		assertEquals(1, grid.getChildCount());
		assertEquals("160.00 KB/400.00 KB", text(grid.getChildAt(0), R.id.devicename));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void tap(View grid, View item) {
		// One pixel inside the cell's top-left, in the grid's coordinates, so the point falls on
		// that cell.
		float x = item.getLeft() + 1, y = item.getTop() + 1;
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void idle() {
		// Advances the main looper by 50 ms, which runs posted work and short delays without
		// waiting in real time.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
	}
}
