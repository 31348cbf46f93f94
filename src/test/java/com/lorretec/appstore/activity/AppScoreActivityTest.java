/*
 * Tests the score screen. Focusing a star previews that many lit stars along with a prompt. A
 * click fixes the score and starts AppScoreService with the score, app id and package name. After
 * that, focus no longer changes the stars, and the screen closes on a timer. The stars are read
 * from the resource each ImageView's drawable was created from, not from the view's state.
 */
package com.lorretec.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.service.AppScoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppScoreActivityTest {

	/**
	 * Ordered from one star to five, so the string built by stars has the first star on the left.
	 */
	private static final int[] STARS = { R.id.btn_score_one, R.id.btn_score_two, R.id.btn_score_three,
			R.id.btn_score_four, R.id.btn_score_five };

	/**
	 * Builds one character per star: * for the big score image and - for any other drawable. For
	 * example, focus on the third star gives ***--.
	 */
	private static String stars(AppScoreActivity screen) {
		StringBuilder lit = new StringBuilder();
		for (int id : STARS) {
			int res = shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
			lit.append(res == R.drawable.image_score_big ? '*' : '-');
		}
		return lit.toString();
	}

	@Test
	public void focusPreviewsAScoreAndAClickSubmitsItThroughTheScoreService() {
		Application app = RuntimeEnvironment.getApplication();
		AppScoreActivity screen = Robolectric.buildActivity(AppScoreActivity.class,
				new Intent(app, AppScoreActivity.class).putExtra("appid", "42")
						.putExtra("packagename", "com.example.chess")).setup().get();
		TextView prompt = screen.findViewById(R.id.text_appscore_prompt);

		screen.findViewById(R.id.btn_score_three).requestFocus();
		assertEquals("***--", stars(screen));
		assertEquals("三星：还行", prompt.getText().toString());

		screen.findViewById(R.id.btn_score_four).performClick();
		assertEquals("****-", stars(screen));
		assertEquals("感谢您的评分", prompt.getText().toString());
		Intent score = Screens.startedService(AppScoreService.class);
		assertEquals("4", score.getStringExtra("score"));
		assertEquals("42", score.getStringExtra("appid"));
		assertEquals("com.example.chess", score.getStringExtra("packagename"));

		// once submitted, focus no longer changes the stars, and the screen closes after two seconds
		screen.findViewById(R.id.btn_score_one).requestFocus();
		assertEquals("****-", stars(screen));
		// Moves the main looper's clock forward two seconds so that the delayed close runs.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(screen.isFinishing());
	}
}
