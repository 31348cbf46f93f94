/*
 * Drives the about screen and checks its version label, then clicks the update check and follows
 * the screen through its two states. The click swaps the check button for a checking row and
 * starts the update service with a fromAbout extra. The screen goes back only when a state
 * broadcast arrives, so the test sends that broadcast itself and runs the main looper to deliver
 * it.
 */
package com.lorretec.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lorretec.appstore.R;
import com.lorretec.appstore.service.AppStoreUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void showsTheVersionAndChecksForAnUpdateUntilTheUpdateServiceAnswers() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)).setup().get();
		assertEquals("版本：1.0",
				((android.widget.TextView) about.findViewById(R.id.app_version)).getText().toString());

		View check = about.findViewById(R.id.check_update);
		check.performClick();
		assertEquals(View.GONE, check.getVisibility());
		assertEquals(View.VISIBLE, about.findViewById(R.id.checking_update_rl).getVisibility());
		Intent started = Screens.startedService(AppStoreUpdateService.class);
		assertEquals("true", started.getStringExtra("fromAbout"));
		// The click also stores an empty pass version. It is read with a null default, so a
		// missing key fails the check instead of matching.
		assertEquals("", about.getSharedPreferences("appstore", 0).getString("passversion", null));

		// the update service reports its state with this broadcast (3: finished)
		about.sendBroadcast(new Intent("com.lorretec.appstore.update.requst").putExtra("requst", 3));
		// Broadcast receivers run on the main looper, so without idling it the visibility checks
		// below would still see the checking state.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, check.getVisibility());
		assertEquals(View.GONE, about.findViewById(R.id.checking_update_rl).getVisibility());
	}
}
