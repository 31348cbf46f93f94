/*
 * Checks the play record screen, which lists the games stored through GamePlayRecordService and
 * reacts to a click according to what the package manager and the store know. A game the package
 * manager can launch is started directly. A game that is not installed is looked up in the store,
 * which opens its detail page when the store knows the package and the not-found page when it does
 * not. Each test writes its records before it builds the screen, so the list is loaded from them
 * on creation.
 */
package com.lorretec.appstore.activity;

import static com.lorretec.Until.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.bean.PlayRecordGameEntity;
import com.lorretec.appstore.database.implRecord.GamePlayRecordService;
import com.lorretec.appstore.download.aidl.FreshDownloads;
import com.lorretec.appstore.view.LongPageGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import standin.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class AppPlayRecordActivityTest {

	/**
	 * Records carry only a package and a name here; every other entity field keeps its default.
	 */
	private static void played(Application app, String pkg, String name) {
		PlayRecordGameEntity record = new PlayRecordGameEntity();
		record.setPackageName(pkg);
		record.setAppName(name);
		new GamePlayRecordService(app).insertPlayRecord(record);
	}

	/**
	 * Finds a game's cell by package, because the test does not fix the adapter's order. Returns
	 * -1 when the package is absent.
	 */
	private static int position(LongPageGridView grid, String pkg) {
		for (int i = 0; i < grid.getCount(); i++) {
			if (pkg.equals(((PlayRecordGameEntity) grid.getAdapter().getItem(i)).getPackageName())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void listsThePlayedGamesAndRunsAnInstalledOne() throws Exception {
		FreshDownloads.forThisTest();
		Application app = RuntimeEnvironment.getApplication();
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		PackageInfo kart = new PackageInfo();
		kart.packageName = "com.example.kart";
		// The package is both installed and given a MAIN/LAUNCHER activity, so launching it
		// resolves to com.example.kart.Main.
		pm.installPackage(kart);
		ComponentName launcher = new ComponentName("com.example.kart", "com.example.kart.Main");
		pm.addActivityIfNotPresent(launcher);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(launcher, main);
		played(app, "com.example.kart", "Kart");

		AppPlayRecordActivity screen = Robolectric.buildActivity(AppPlayRecordActivity.class,
				new Intent(app, AppPlayRecordActivity.class)).setup().get();
		LongPageGridView grid = screen.findViewById(R.id.lpgv_play_record_page);
		// The grid lays out its cells after loading, so the test waits for the single record
		// before reading it.
		until("the list", () -> grid.getChildCount() == 1);
		assertEquals("共1款", ((TextView) screen.findViewById(R.id.tv_play_conuts_play_record)).getText().toString());
		assertEquals("Kart", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_name_record_page)).getText().toString());

		Screens.clickItem(screen, grid, 0);
		assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void aGameNotInstalledOpensItsDetailOrTheNotFoundPageWhenTheStoreDoesNotKnowIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		FreshDownloads.forThisTest();
		StoreServer store = Screens.startStore();
		try {
			played(app, "com.example.blocks", "Block Puzzle");
			played(app, "com.example.gone", "Gone Game");
			AppPlayRecordActivity screen = Robolectric.buildActivity(AppPlayRecordActivity.class,
					new Intent(app, AppPlayRecordActivity.class)).setup().get();
			LongPageGridView grid = screen.findViewById(R.id.lpgv_play_record_page);
			until("the list", () -> grid.getChildCount() == 2);

			Intent[] next = new Intent[1];
			Screens.clickItem(screen, grid, position(grid, "com.example.blocks"));
			// Whether the store knows the package is only found out through the store, so the next
			// activity is polled instead of read at once.
			until("the next screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
			assertEquals(AppDetailActivity.class.getName(), next[0].getComponent().getClassName());
			assertEquals("com.example.blocks", next[0].getStringExtra("packageName"));

			Screens.clickItem(screen, grid, position(grid, "com.example.gone"));
			until("the next screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
			assertEquals(NotFoundActivity.class.getName(), next[0].getComponent().getClassName());
			// Building the not-found page from the same intent checks that it can start with what
			// the play record screen gave it.
			Robolectric.buildActivity(NotFoundActivity.class, next[0]).setup();
		} finally {
			store.stop();
		}
	}
}
