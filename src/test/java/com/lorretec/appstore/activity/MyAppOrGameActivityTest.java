/*
 * Checks MyAppOrGameActivity with one installed app. The app is saved through MyAppInfoService and
 * given a launcher activity in the shadow package manager. The test then reads its cell, launches
 * it with OK, and starts its uninstall from the menu dialog.
 */
package com.lorretec.appstore.activity;

import static com.lorretec.Until.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MyAppOrGameActivityTest {

	@Test
	public void listsTheInstalledAppsRunsOneAndUninstallsItFromTheMenu() throws Exception {
		FreshDownloads.forThisTest();
		Application app = RuntimeEnvironment.getApplication();
		String pkg = "com.example.chess";
		ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		// The package gets an activity answering MAIN with LAUNCHER, and that component is the one
		// the click below must start.
		pm.addActivityIfNotPresent(launcher);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(launcher, main);
		AppInfo chess = new AppInfo();
		chess.setAppFilePackage(pkg);
		chess.setName("Chess");
		chess.setVersion("1.2");
		// The row is saved before setup so that it is already in the database when the screen
		// first loads its list; the three status arguments are passed as they stand.
		new MyAppInfoService(app).saveAppInfo(chess, "5", "2", "1");

		MyAppOrGameActivity screen = Robolectric.buildActivity(MyAppOrGameActivity.class,
				new Intent("com.lorretec.appstore.action.MyApp").setClass(app, MyAppOrGameActivity.class))
				.setup().get();
		LongPageGridView grid = screen.findViewById(R.id.my_app_gridview);
		until("the list", () -> grid.getChildCount() == 1);
		assertEquals("共1款", ((TextView) screen.findViewById(R.id.installedapp_count)).getText().toString());
		// The cell is kept so the uninstall wait below can watch this same view's progress
		// indicator; the wait relies on the grid keeping that view.
		View cell = grid.getChildAt(0);
		assertEquals("Chess", ((TextView) cell.findViewById(R.id.name)).getText().toString());
		assertEquals("版本：1.2", ((TextView) cell.findViewById(R.id.app_size)).getText().toString());

		Screens.clickItem(screen, grid, 0);
		Intent run = shadowOf(app).getNextStartedActivity();
		assertEquals(launcher, run.getComponent());

		// The menu key opens a dialog, reached through ShadowDialog.getLatestDialog, and its
		// uninstall button is clicked directly rather than by key.
		Screens.press(screen, KeyEvent.KEYCODE_MENU);
		ShadowDialog.getLatestDialog().findViewById(R.id.uninstall_btn).performClick();
		// the uninstall starts on its own thread and announces itself; the cell shows it is busy
		until("the uninstall under way", () -> cell.findViewById(R.id.progress_installing_c).getVisibility() == View.VISIBLE);
		// Once the progress shows, the uninstall request must already have been started: a system
		// ACTION_DELETE whose data is a package: URI naming the app.
		Intent delete = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:" + pkg, delete.getDataString());
	}
}
