/*
 * Opens a subject screen with a poster URL from the store server plus the id and name extras. It
 * waits until both the three apps and the poster bitmap are shown, then clicks an app and checks
 * that its detail page opens. The store is stopped in finally, so a failed wait does not leave it
 * running for the next test.
 */
package com.lorretec.appstore.activity;

import static com.lorretec.Until.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.download.aidl.FreshDownloads;
import com.lorretec.appstore.view.LongPageGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class AppSubjectActivityTest {

	@Test
	public void showsTheSubjectPosterAndItsAppsAndOpensTheDetailOfOne() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		FreshDownloads.forThisTest();
		StoreServer store = Screens.startStore();
		try {
			AppSubjectActivity screen = Robolectric.buildActivity(AppSubjectActivity.class,
					new Intent(app, AppSubjectActivity.class).putExtra("subejectinfo", store.appUrl() + "/files/blue.png")
							.putExtra("subejectid", "1").putExtra("subejectname", "Family picks")).setup().get();
			LongPageGridView grid = screen.findViewById(R.id.subject_gridview);
			ImageView poster = screen.findViewById(R.id.image_subject_bg);
			// The two loads finish independently, so one wait covers both. The instanceof check
			// tells a loaded bitmap apart from an empty view or a drawable of another kind.
			until("the poster and the apps", () -> grid.getChildCount() == 3 && poster.getDrawable() instanceof BitmapDrawable);
			// The cells follow the store's order for subject 1: Quick Notes first, Block Puzzle
			// third.
			assertEquals("Quick Notes", ((TextView) grid.getChildAt(0).findViewById(R.id.name)).getText().toString());
			assertEquals("Block Puzzle", ((TextView) grid.getChildAt(2).findViewById(R.id.name)).getText().toString());
			// the poster is kept in the cache for the next visit
			assertTrue(new java.io.File(app.getCacheDir(), "bg").list().length > 0);

			// Item 1 is the middle app, and its detail is opened by package name,
			// com.example.player.
			Screens.clickItem(screen, grid, 1);
			Intent detail = shadowOf(app).getNextStartedActivity();
			assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals("com.example.player", detail.getStringExtra("packageName"));
		} finally {
			store.stop();
		}
	}
}
