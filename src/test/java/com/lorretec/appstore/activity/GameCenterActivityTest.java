/*
 * Drives GameCenterActivity against a local StoreServer. The first test opens the screen the way
 * the web UI does, through MKit's IntentConfig plugin, and checks the listed apps. It then opens
 * one app's detail and rebuilds the screen with no network. The second test checks paging on a
 * type with one more app than fits a page. Each test resets downloads first and stops the server
 * in finally, so a failed assertion leaves nothing running.
 */
package com.lorretec.appstore.activity;

import static com.lorretec.Until.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.lorretec.appstore.MainActivity;
import com.lorretec.appstore.R;
import com.lorretec.appstore.download.aidl.FreshDownloads;
import com.lorretec.appstore.view.LongPageGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mkit.engine.MKit;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class GameCenterActivityTest {

	/**
	 * Reads the name label of the child cell at that index; cells are laid-out views, so index 0
	 * is the first item only while the grid is scrolled to its top.
	 */
	private static String name(LongPageGridView grid, int child) {
		return ((TextView) grid.getChildAt(child).findViewById(R.id.name)).getText().toString();
	}

	@Test
	public void listsTheAppsOfTheTypeOpensTheirDetailAndShowsTheCachedListOffline() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		FreshDownloads.forThisTest();
		StoreServer store = Screens.startStore();
		try {
			// the web UI opens the screen through the IntentConfig plugin with an intent URI
			Robolectric.buildActivity(MainActivity.class).setup();
			MKit.getInstance().execute("IntentConfig", "startAction",
					"[\"action=com.lorretec.appstore.action.GameCenter;S.classlist_id=101;S.classlist_name=Tools\"]", "1");
			// The plugin only starts an activity. Resolving the captured intent through the
			// package manager proves its action maps to GameCenterActivity, and that same intent,
			// with its classlist extras, then builds the screen.
			Intent open = shadowOf(app).getNextStartedActivity();
			assertEquals(GameCenterActivity.class.getName(),
					app.getPackageManager().resolveActivity(open, 0).activityInfo.name);

			GameCenterActivity screen = Robolectric.buildActivity(GameCenterActivity.class, open).setup().get();
			LongPageGridView grid = screen.findViewById(R.id.twoway_gridview);
			// The list arrives asynchronously from the server, so the test polls until three cells
			// are laid out instead of asserting right after setup.
			until("the list", () -> grid.getChildCount() == 3);
			assertEquals("Tools", ((TextView) screen.findViewById(R.id.title)).getText().toString());
			assertEquals("共3款", ((TextView) screen.findViewById(R.id.tv_game_conuts)).getText().toString());
			assertEquals("Quick Notes", name(grid, 0));
			assertEquals("Big Clock", name(grid, 1));

			Screens.clickItem(screen, grid, 1);
			Intent detail = shadowOf(app).getNextStartedActivity();
			assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals("com.example.clock", detail.getStringExtra("packageName"));
			// The report is sent in the background after the click, so it is polled for; the first
			// submitUserOpera report must name the clicked package as optContentId.
			until("the user operation report", () -> !store.reports("submitUserOpera").isEmpty());
			assertEquals("6", store.reports("submitUserOpera").get(0).get("optType"));
			assertEquals("com.example.clock", store.reports("submitUserOpera").get(0).get("optContentId"));

			// offline, the screen shows the first page it kept from the last answer
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
					.setActiveNetworkInfo(null);
			// A second screen is built from the same intent after the network is gone, so its
			// three cells can only come from what was kept.
			GameCenterActivity offline = Robolectric.buildActivity(GameCenterActivity.class, open).setup().get();
			LongPageGridView cached = offline.findViewById(R.id.twoway_gridview);
			until("the cached list", () -> cached.getChildCount() == 3);
			assertEquals("Big Clock", name(cached, 1));
		} finally {
			store.stop();
		}
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		FreshDownloads.forThisTest();
		StoreServer store = Screens.startStore();
		try {
			// type 203 holds 25 apps, and the screen asks for pages of 24
			GameCenterActivity screen = Robolectric.buildActivity(GameCenterActivity.class, new Intent(
					"com.lorretec.appstore.action.GameCenter").putExtra("classlist_id", "203")).setup().get();
			LongPageGridView grid = screen.findViewById(R.id.twoway_gridview);
			// getCount counts adapter items rather than laid-out cells, so it sees all 24 loaded
			// items even when fewer fit on screen.
			until("the first page", () -> grid.getCount() == 24);
			assertEquals("共25款", ((TextView) screen.findViewById(R.id.tv_game_conuts)).getText().toString());

			// Selecting 23, the last position of the first page, is what asks for the next page;
			// the count grows to 25 when the one remaining app arrives.
			grid.setSelection(23);
			until("the second page added", () -> grid.getCount() == 25);
			grid.setSelection(24);
			// Idling lets the new selection lay out before it is read; position 24 is the 25th
			// app.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Card 25", ((TextView) grid.getSelectedView().findViewById(R.id.name)).getText().toString());
		} finally {
			store.stop();
		}
	}
}
