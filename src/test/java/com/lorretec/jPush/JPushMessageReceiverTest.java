package com.lorretec.jPush;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lorretec.appstore.Manifest;
import com.lorretec.appstore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class JPushMessageReceiverTest {

	@Test
	public void aPushedMessageShowsTheNoticeAndCloseDismissesIt() {
		// the push client sends a custom message to the app (its category) and to holders of the
		// app's push permission
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.addCategory("com.lorretec.appstore").putExtra(JPushInterface.EXTRA_MESSAGE, "Maintenance tonight"), Manifest.permission.JPUSH_MESSAGE);
		shadowOf(Looper.getMainLooper()).idle();

		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertEquals("Maintenance tonight", ((TextView) notice.findViewById(R.id.hint)).getText().toString());
		notice.findViewById(R.id.close_btn).performClick();
		assertFalse(notice.isShowing());
	}
}
