/*
 * Sends JPush custom-message broadcasts as the push client would and checks the notice dialog they
 * bring up. The message text goes into R.id.hint and close_btn dismisses the dialog. A second
 * message dismisses the first notice before its own shows. The receiver keeps one static dialog
 * manager, which is reset before each test.
 */
package com.lorretec.jPush;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lorretec.appstore.Manifest;
import com.lorretec.appstore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class JPushMessageReceiverTest {

	@Before
	public void freshProcess() {
		// the receiver's one manager outlives a test: start each as a fresh process does
		ReflectionHelpers.setStaticField(JPushMessageReceiver.class, "sDialogManager", null);
	}

	/**
	 * The push client sends a custom message to the app (its category) and to holders of the app's
	 * push permission; returns the notice then showing.
	 */
	private static Dialog push(String message) {
		// The permission argument limits delivery to receivers whose app holds JPUSH_MESSAGE, and
		// the category is the app's package name.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.addCategory("com.lorretec.appstore").putExtra(JPushInterface.EXTRA_MESSAGE, message), Manifest.permission.JPUSH_MESSAGE);
		// Broadcasts are delivered on the main looper, so it is idled before the newest dialog is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void aPushedMessageShowsTheNoticeAndCloseDismissesIt() {
		Dialog notice = push("Maintenance tonight");
		assertTrue(notice.isShowing());
		assertEquals("Maintenance tonight", ((TextView) notice.findViewById(R.id.hint)).getText().toString());
		notice.findViewById(R.id.close_btn).performClick();
		assertFalse(notice.isShowing());
	}

	@Test
	public void aNewMessageReplacesTheNoticeShowing() {
		Dialog first = push("Maintenance tonight");
		Dialog second = push("Maintenance done");
		assertFalse(first.isShowing());
		assertTrue(second.isShowing());
		assertEquals("Maintenance done", ((TextView) second.findViewById(R.id.hint)).getText().toString());
	}
}
