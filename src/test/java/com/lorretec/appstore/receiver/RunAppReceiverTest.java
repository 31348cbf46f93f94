/*
 * Checks that the play-record broadcast naming a package starts that package's launcher activity
 * and stores one play record with the package's label and a decodable icon file, even when the
 * broadcast is sent twice. The test installs a package in Robolectric's package manager and gives
 * it an activity with a MAIN/LAUNCHER filter. It then sends the broadcast and drains the main
 * looper so the receiver has run before anything is asserted.
 */
package com.lorretec.appstore.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.lorretec.appstore.bean.PlayRecordGameEntity;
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
		// Starts from an empty database, so the record at index 0 and the count of 1 refer only to
		// this test's broadcasts.
		FreshDatabase.forThisTest();
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo blocks = new PackageInfo();
		blocks.packageName = "com.example.blocks";
		blocks.applicationInfo = new ApplicationInfo();
		blocks.applicationInfo.packageName = "com.example.blocks";
		// The label is set through nonLocalizedLabel, and the stored app name must equal this
		// exact text.
		blocks.applicationInfo.nonLocalizedLabel = "Block Puzzle";
		shadowOf(app.getPackageManager()).installPackage(blocks);
		ComponentName game = new ComponentName("com.example.blocks", "com.example.blocks.Play");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// The activity and its MAIN/LAUNCHER filter are both registered, so a query for the
		// package's launch activity can return this component, which the first assertion expects
		// to be started.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);

		app.sendBroadcast(new Intent("com.lorretec.AppPlayRecord").putExtra("packageName", "com.example.blocks"));
		// Broadcasts are delivered on the main looper, so idling it runs the receiver before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();

		// getNextStartedActivity also takes the intent off the shadow's queue.
		assertEquals(game, shadowOf(app).getNextStartedActivity().getComponent());
		// recorded with what 最近玩过 shows: the name and the icon, a file the tile decodes
		PlayRecordGameEntity record = new GamePlayRecordService(app).searhPlayRecord().get(0);
		assertEquals("com.example.blocks", record.getPackageName());
		assertEquals("Block Puzzle", record.getAppName());
		assertNotNull(BitmapFactory.decodeFile(record.getLogoPath()));

		// played again: still one record
		app.sendBroadcast(new Intent("com.lorretec.AppPlayRecord").putExtra("packageName", "com.example.blocks"));
		shadowOf(Looper.getMainLooper()).idle();
		// A second broadcast for the same package must update the existing record rather than add
		// another one, so the list size stays 1.
		assertEquals(1, new GamePlayRecordService(app).searhPlayRecord().size());
	}
}
