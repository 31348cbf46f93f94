/*
 * Checks the update manager screen, which lists only the saved apps whose update status marks them
 * as updatable, and follows one of them through its download. Two apps are saved but only Maps
 * carries status "2", so the grid shows Maps alone. The test then sends the progress and end
 * broadcasts by hand and idles the main looper, and the cell switches from the app info to a
 * progress bar and then to the install progress.
 */
package com.lorretec.appstore.activity;

import static com.lorretec.Until.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.database.MyAppInfoService;
import com.lorretec.appstore.download.aidl.FreshDownloads;
import com.lorretec.appstore.view.LongPageGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateManagerActivityTest {

	@Test
	public void listsTheUpdatableAppsAndFollowsTheirDownloadAndInstall() throws Exception {
		FreshDownloads.forThisTest();
		Application app = RuntimeEnvironment.getApplication();
		MyAppInfoService apps = new MyAppInfoService(app);
		AppInfo maps = new AppInfo();
		maps.setAppFilePackage("com.example.maps");
		maps.setName("Maps");
		maps.setVersion("1.0");
		maps.setUpdateVersion("2.0");
		// The last argument is the update status: "2" puts Maps in the list, while "1" keeps Notes
		// out of it.
		apps.saveAppInfo(maps, "5", "2", "2");
		AppInfo notes = new AppInfo();
		notes.setAppFilePackage("com.example.notes");
		notes.setName("Notes");
		apps.saveAppInfo(notes, "5", "2", "1");

		AppUpdateManagerActivity screen = Robolectric.buildActivity(AppUpdateManagerActivity.class,
				new Intent(app, AppUpdateManagerActivity.class)).setup().get();
		LongPageGridView grid = screen.findViewById(R.id.twoway_gridview);
		until("the list", () -> grid.getChildCount() == 1);
		assertEquals("共1款", ((TextView) screen.findViewById(R.id.update_hint)).getText().toString());
		View cell = grid.getChildAt(0);
		assertEquals("Maps", ((TextView) cell.findViewById(R.id.name)).getText().toString());
		assertEquals("当前版本：1.0", ((TextView) cell.findViewById(R.id.current_version)).getText().toString());
		assertEquals("最新版本：2.0", ((TextView) cell.findViewById(R.id.update_version)).getText().toString());

		// the download reports its progress, then its end, through the install receiver
		app.sendBroadcast(new Intent("com.galtedex.appstore.downloadprogress.action")
				.putExtra("AppPackName", "com.example.maps").putExtra("CurrentSize", 30L).putExtra("TotalSize", 120L));
		// The receiver runs on the main looper, so the cell only changes after idling it.
		shadowOf(Looper.getMainLooper()).idle();
		ProgressBar bar = cell.findViewById(R.id.progress_download);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The progress is the current size over the total in percent: 30 of 120 gives 25.
		assertEquals(25, bar.getProgress());
		assertEquals(View.GONE, cell.findViewById(R.id.appinfo_layout).getVisibility());
		app.sendBroadcast(new Intent("com.lorretec.appstore.download.action")
				.putExtra("AppPackName", "com.example.maps").putExtra("msgId", 246));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.install_progress).getVisibility());

		// Clicking the cell opens the app's detail by package name, even while the install is
		// shown.
		Screens.clickItem(screen, grid, 0);
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("com.example.maps", detail.getStringExtra("packageName"));
	}
}
