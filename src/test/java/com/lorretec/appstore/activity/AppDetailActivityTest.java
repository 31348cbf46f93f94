/*
 * Exercises the app detail screen against the store server and the download service. Each test
 * opens the detail for one package name and waits for the bottom pager to get its adapter, which
 * the tests take as the detail and its recommendations having loaded. It then presses the action
 * buttons and checks the intents the screen starts or the status the download service reports.
 * Setup resets the download state and registers free space on /data before the store starts, and
 * teardown stops the store, so every test begins with a running store and no downloads.
 */
package com.lorretec.appstore.activity;

import static com.lorretec.Until.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.adapter.AppDetailsAdapter;
import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.database.MyAppInfoService;
import com.lorretec.appstore.download.aidl.AppDownInfo;
import com.lorretec.appstore.download.aidl.DownloadManager;
import com.lorretec.appstore.download.aidl.FreshDownloads;
import com.lorretec.appstore.download.aidl.IDownloadService;
import com.lorretec.appstore.view.RoundedImageView;
import com.lorretec.appstore.view.twowaygridview.TwoWayGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.Arrays;

import standin.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class AppDetailActivityTest {

	/**
	 * The shadow of this application records every activity any screen starts, and the tests pop
	 * them one at a time with getNextStartedActivity.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private StoreServer store;

	@Before
	public void startTheStore() throws Exception {
		// Called before the store starts or any screen opens, so the download state is reset
		// before anything uses it.
		FreshDownloads.forThisTest();
		ShadowStatFs.registerStats("/data", 100000, 100000, 100000); // room for the downloads
		store = Screens.startStore();
	}

	@After
	public void stopTheStore() {
		store.stop();
	}

	/**
	 * The detail is keyed only by the packageName extra. setup() takes the activity through
	 * create, start and resume, so its loading is already under way when it returns.
	 */
	private AppDetailActivity open(String pkg) {
		return Robolectric.buildActivity(AppDetailActivity.class,
				new Intent(app, AppDetailActivity.class).putExtra("packageName", pkg)).setup().get();
	}

	/**
	 * Wraps the AIDL call so it can be used inside an until lambda, which cannot throw the checked
	 * RemoteException; a failure becomes an assertion error.
	 */
	private static int status(IDownloadService service, String pkg) {
		try {
			return service.checkStatusApp(pkg);
		} catch (RemoteException e) {
			throw new AssertionError(e);
		}
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheAppWithWhatYouMayLikeAndItsScreenshotsWhichOpenTheImageViewer() throws Exception {
		AppDetailActivity detail = open("com.example.notes");
		// The label checks below rely on this wait, because the adapter being set is the test's
		// sign that the detail has loaded.
		until("the detail and what you may like", () -> detail.mBottomViewPager.getAdapter() != null);
		assertEquals("Quick Notes", text(detail.getWindow().getDecorView(), R.id.appname));
		assertEquals("类型：101 开发者：Example Labs", text(detail.getWindow().getDecorView(), R.id.appCompany));
		assertEquals("安装", text(detail.getWindow().getDecorView(), R.id.pause_app_btn));

		// the pager opens on the screenshots; the recommendations are the other apps of its kind
		assertEquals(1, detail.mBottomViewPager.getCurrentItem());
		AppDetailsAdapter pages = (AppDetailsAdapter) detail.mBottomViewPager.getAdapter();
		// Page 1 holds the screenshot grid and page 0 holds the recommendations, as the
		// current-item checks around it show.
		TwoWayGridView shots = pages.getItem(1).mScreenshotGridView;
		// The grid fills from the store after loading, one child per screenshot, so the test waits
		// for it.
		until("the screenshot", () -> shots.getChildCount() == 1);
		detail.findViewById(R.id.app_tv_recommend).performClick();
		until("the recommendations page", () -> detail.mBottomViewPager.getCurrentItem() == 0);
		TwoWayGridView liked = pages.getItem(0).mRecommendGridView;
		until("the recommendations", () -> liked.getChildCount() == 3);
		// The recommendations come back in the store's order, and the third one, Home Player, is
		// the one clicked next.
		assertEquals(Arrays.asList("TV Weather", "Big Clock", "Home Player"), Arrays.asList(
				text(liked.getChildAt(0), R.id.rmd_app_name), text(liked.getChildAt(1), R.id.rmd_app_name),
				text(liked.getChildAt(2), R.id.rmd_app_name)));
		// Clicking a recommendation starts another detail screen, identified by its packageName
		// extra.
		Screens.clickItem(detail, liked, 2);
		Intent other = shadowOf(app).getNextStartedActivity();
		assertEquals("com.example.player", other.getStringExtra("packageName"));

		detail.findViewById(R.id.app_tv_screenshot).performClick();
		until("the screenshots page", () -> detail.mBottomViewPager.getCurrentItem() == 1);
		// The screenshot click hands the viewer the whole list of screenshot URLs plus the clicked
		// index, here a one-item list and position 0.
		Screens.clickItem(detail, shots, 0);
		Intent viewer = shadowOf(app).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(Arrays.asList(store.appUrl() + "/files/blue.png"), viewer.getStringArrayListExtra("imageviews"));
		assertEquals(0, viewer.getIntExtra("position", -1));
	}

	/**
	 * Makes a package look installed in two places. The package manager gets a launcher activity
	 * pkg.Main with a MAIN/LAUNCHER filter so an open can resolve it. The app database gets a
	 * record saved with the given update status: the tests pass "1" for the clock, which then
	 * shows open, and "2" for the player, which then shows update.
	 */
	private static void installed(Application app, String pkg, String name, String updateStatus) {
		ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.addActivityIfNotPresent(launcher);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(launcher, main);
		AppInfo info = new AppInfo();
		info.setAppFilePackage(pkg);
		info.setName(name);
		info.setSize(490);
		info.setVersionCode("1");
		new MyAppInfoService(app).saveAppInfo(info, "5", "2", updateStatus);
	}

	@Test
	public void installAndPauseReachTheDownloadService() throws Exception {
		// The binding is made first, because the test later queries the service directly with
		// checkStatusApp and starts a download through it.
		IDownloadService service = Screens.connectDownloadService();
		AppDetailActivity detail = open("com.example.weather");
		Button action = detail.findViewById(R.id.pause_app_btn);
		until("the detail and what you may like", () -> detail.mBottomViewPager.getAdapter() != null);
		assertEquals("安装", action.getText().toString());
		action.performClick();
		// The label changes on the click itself, before any data arrives, so this check needs no
		// wait.
		assertEquals("等待下载", action.getText().toString());
		// the download from the store ends, and the system installer is asked to install it
		Intent[] install = new Intent[1];
		// The intent is written through a one-element array because a lambda can capture only
		// effectively final locals. The loop keeps the first non-null intent.
		until("the install intent", () -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		// Only the end of the path is checked: the apk name is the package followed by a number,
		// and the directory depends on the environment.
		assertTrue(install[0].getDataString(), install[0].getDataString().endsWith("/com.example.weather1.apk"));

		// a download another screen started is running: its detail pauses it
		try (Screens.Trickle download = new Screens.Trickle()) {
			// The racer download is served by this Trickle, and its status is read only after
			// awaitClientGone returns.
			AppDownInfo racer = new AppDownInfo();
			racer.setAppFilePackage("com.example.racer");
			racer.setName("Tiny Racer");
			racer.setVersionCode("9");
			racer.setSize(100000);
			racer.setApkFileUrl(download.url("racer.apk"));
			racer.setAppLogos(Arrays.asList(store.appUrl() + "/files/red.png"));
			service.startDownload(racer);
			// The test waits for status 1 before it opens the detail, so the detail finds the task
			// already running and offers pause.
			until("the download running", () -> status(service, "com.example.racer") == 1);
			AppDetailActivity running = open("com.example.racer");
			Button pause = running.findViewById(R.id.pause_app_btn);
			until("the pause button", () -> "暂停".equals(pause.getText().toString()));
			pause.performClick();
			// The pause is checked on the task in the static running-task map, not only on the
			// button label.
			assertTrue(DownloadManager.downloadAppRunningTaskList.get("com.example.racer").isStop());
			download.awaitClientGone();
			// Once the paused task is gone, the service reports 3 for the package.
			assertEquals(3, service.checkStatusApp("com.example.racer"));
		}
	}

	@Test
	public void openUninstallAndUpdateReachTheAppAndTheAppManager() throws Exception {
		IDownloadService service = Screens.connectDownloadService();
		// Clock and player differ only in the update status passed to the helper, and that is what
		// separates the open case from the update case below.
		installed(app, "com.example.clock", "Big Clock", "1");
		installed(app, "com.example.player", "Home Player", "2");

		AppDetailActivity clock = open("com.example.clock");
		Button open = clock.findViewById(R.id.open_or_update_app_btn);
		until("the detail and what you may like", () -> clock.mBottomViewPager.getAdapter() != null);
		assertEquals("打开", open.getText().toString());
		open.performClick();
		// Open resolves the launcher activity that installed registered, so the started intent
		// targets the clock's package.
		assertEquals("com.example.clock", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		clock.findViewById(R.id.uninstall_app_btn).performClick();
		Button state = clock.findViewById(R.id.pause_app_btn);
		// The label is polled first, then the delete intent is taken. That intent asks the system
		// to remove the clock through a package: URI.
		until("the uninstall under way", () -> "正在卸载".equals(state.getText().toString()));
		Intent delete = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.clock", delete.getDataString());

		AppDetailActivity player = open("com.example.player");
		Button update = player.findViewById(R.id.open_or_update_app_btn);
		until("the detail and what you may like", () -> player.mBottomViewPager.getAdapter() != null);
		assertEquals(app.getString(R.string.soft_update_updatebtn), update.getText().toString());
		// Update goes through a download and ends with the same install request as the install
		// button, checked again by the apk file name.
		update.performClick();
		Intent[] install = new Intent[1];
		until("the install intent", () -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertTrue(install[0].getDataString(), install[0].getDataString().endsWith("/com.example.player31.apk"));
	}

	@Test
	public void theImageViewerPagesThroughTheScreenshotsAndClosesOnBack() throws Exception {
		ArrayList<String> shots = new ArrayList<String>(Arrays.asList(store.appUrl() + "/files/red.png",
				store.appUrl() + "/files/green.png", store.appUrl() + "/files/blue.png"));
		// The viewer gets three URLs and position 1, so the counter shows the index plus one over
		// the list size: 2/3.
		ImageDetailActivity viewer = Robolectric.buildActivity(ImageDetailActivity.class,
				new Intent(app, ImageDetailActivity.class).putStringArrayListExtra("imageviews", shots)
						.putExtra("position", 1)).setup().get();
		View root = viewer.getWindow().getDecorView();
		assertEquals("2/3", text(root, R.id.text_image_count));
		RoundedImageView image = viewer.findViewById(R.id.image_detail);
		until("the screenshot", () -> image.getDrawable() != null);

		// One step right reaches the last image, 3/3, where the right button turns invisible. Two
		// steps left from there reach 1/3 and hide the left button.
		viewer.findViewById(R.id.btn_right).performClick();
		assertEquals("3/3", text(root, R.id.text_image_count));
		assertEquals(View.INVISIBLE, viewer.findViewById(R.id.btn_right).getVisibility());
		viewer.findViewById(R.id.btn_left).performClick();
		viewer.findViewById(R.id.btn_left).performClick();
		assertEquals("1/3", text(root, R.id.text_image_count));
		assertEquals(View.INVISIBLE, viewer.findViewById(R.id.btn_left).getVisibility());

		// Back finishes the viewer instead of moving to another image.
		Screens.press(viewer, KeyEvent.KEYCODE_BACK);
		assertTrue(viewer.isFinishing());
	}
}
