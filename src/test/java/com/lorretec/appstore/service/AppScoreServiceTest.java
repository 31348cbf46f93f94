/*
 * Tests AppScoreService, which posts a score to the store server and broadcasts the result. A
 * receiver registered in setUp collects every answer sent on the appscore action. The score
 * helpers call onStartCommand directly with the extras that AppScoreActivity passes, wait for one
 * more answer, and return that answer.
 */
package com.lorretec.appstore.service;

import static com.lorretec.Until.until;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorretec.appstore.activity.Screens;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class AppScoreServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Intent> answers = new ArrayList<Intent>();
	private StoreServer server;

	@Before
	public void pointTheStoreAtTheStandIn() throws Exception {
		server = Screens.startStore();
		// Registered before any score is posted, so no answer can arrive before the receiver is
		// listening.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				answers.add(intent);
			}
		}, new IntentFilter("com.lorretec.appstore.appscore.action"));
	}

	@After
	public void stopTheStandIn() {
		server.stop();
	}

	/** Scores as AppScoreActivity does, and waits for the service's answer. */
	private Intent score(String score) throws Exception {
		// Each call builds and creates a new service, so the two scores in the first test go
		// through separate instances.
		return score(Robolectric.buildService(AppScoreService.class).create().get(), "1001", score);
	}

	/** Scores an app through a service already running. */
	private Intent score(AppScoreService service, String appId, String score) throws Exception {
		// The count taken before the call makes the returned intent this call's answer rather than
		// an earlier one.
		int before = answers.size();
		service.onStartCommand(new Intent(app, AppScoreService.class).putExtra("score", score).putExtra("appid", appId)
				.putExtra("packagename", "com.example.notes"), 0, 1);
		until("the score answer", () -> answers.size() > before);
		return answers.get(before);
	}

	@Test
	public void theScoreIsPostedAndTheServersTallyBroadcast() throws Exception {
		// grade 1 marks a successful post; the other extras carry the server's figures and the
		// package name given in the request.
		Intent first = score("4");
		assertEquals(1, first.getIntExtra("grade", -1));
		assertEquals("false", first.getStringExtra("isfirst"));
		assertEquals("4.0", first.getStringExtra("avgScore"));
		assertEquals(1, first.getLongExtra("scoreCount", 0));
		assertEquals("com.example.notes", first.getStringExtra("AppPackName"));

		// the same box scores again: the server counts it as a repeat
		Intent again = score("2");
		assertEquals("true", again.getStringExtra("isfirst"));
		assertEquals("2.0", again.getStringExtra("avgScore"));
		assertEquals(1, again.getLongExtra("scoreCount", 0));
		// The second addAppScore request the server recorded carries the new score.
		assertEquals("2", server.reports("addAppScore").get(1).get("score"));
	}

	@Test
	public void aServerErrorIsBroadcastAsAFailedGrade() throws Exception {
		server.failWith(500);
		// A 500 answer gives grade 0.
		assertEquals(0, score("5").getIntExtra("grade", -1));
	}

	@Test
	public void aRunningServiceReportsAnAppTheStoreDoesNotKnowWithoutTheLastFigures() throws Exception {
		// One instance handles both scores, so the second answer shows what this instance keeps
		// from the first.
		AppScoreService service = Robolectric.buildService(AppScoreService.class).create().get();
		assertEquals(1, score(service, "1001", "4").getIntExtra("grade", -1));
		// For an app id the server does not know, the answer has grade 0, no isfirst value and
		// zero figures, and none of the figures from the earlier score of 1001.
		Intent unknown = score(service, "9999", "3");
		assertEquals(0, unknown.getIntExtra("grade", -1));
		assertEquals(null, unknown.getStringExtra("isfirst"));
		assertEquals("0.0", unknown.getStringExtra("avgScore"));
		assertEquals(0, unknown.getLongExtra("scoreCount", -1));
	}
}
