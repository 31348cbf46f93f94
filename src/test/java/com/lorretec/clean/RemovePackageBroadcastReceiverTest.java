/*
 * Checks that removing a package deletes its leftover folder on external storage. The manifest
 * must list RemovePackageBroadcastReceiver for the removal intent, and that receiver's onReceive,
 * called directly with the intent, must end with the folder gone.
 */
package com.lorretec.clean;

import static com.lorretec.Until.until;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemovePackageBroadcastReceiverTest {

	@Test
	public void packageRemovalDeletesTheLeftoversNamedInTheReminderList() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File leftover = new File(Environment.getExternalStorageDirectory(), "com.example.leftover");
		File file = new File(leftover, "cache/a.tmp");
		file.getParentFile().mkdirs();
		file.createNewFile();

		// Robolectric registers manifest receivers by action alone, so a broadcast with the
		// package: data the system sends would miss it; the receiver the manifest names for that
		// broadcast gets it here
		Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.leftover"));
		// This resolves the manifest declaration only; nothing is delivered, which is why
		// onReceive is called by hand below.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(removed, 0);
		List<String> declared = new ArrayList<String>();
		for (ResolveInfo receiver : receivers) {
			declared.add(receiver.activityInfo.name);
		}
		assertTrue(declared.contains(RemovePackageBroadcastReceiver.class.getName()));
		new RemovePackageBroadcastReceiver().onReceive(app, removed);
		// The folder is awaited with until, so the deletion may complete after onReceive returns.
		until("leftovers deleted", () -> !leftover.exists());
	}
}
