package com.lorretec.appstore.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.lorretec.appstore.database.FreshDatabase;
import com.lorretec.appstore.database.implRecord.GamePlayRecordService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RunAppReceiverTest {

	@Test
	public void thePlayRecordBroadcastRunsTheGameAndRecordsIt() throws Exception {
		FreshDatabase.forThisTest();
		Application app = RuntimeEnvironment.getApplication();
		ComponentName game = new ComponentName("com.example.blocks", "com.example.blocks.Play");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);

		app.sendBroadcast(new Intent("com.lorretec.AppPlayRecord").putExtra("packageName", "com.example.blocks"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(game, shadowOf(app).getNextStartedActivity().getComponent());
		assertTrue(new GamePlayRecordService(app).isExistPlayRecord("com.example.blocks"));
	}
}
