/*
 * Checks the broadcast that points the store at another server address. A valid address updates
 * the in-memory URL, the built query URLs and the address saved for the download service, and it
 * persists for a later start. An address with no scheme leaves the default in place. send()
 * delivers the broadcast and runs the main looper so the receiver has finished before the
 * assertions.
 */
package com.lorretec.appstore.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lorretec.appstore.constants.Constant;
import com.lorretec.appstore.utils.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigServerUrlReceiverTest {

	private static final String ACTION = "com.lorretec.appstore.configserverurl.action";

	private final Application app = RuntimeEnvironment.getApplication();

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		// Robolectric queues the broadcast; idling the main looper runs the receiver.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void broadcastPointsTheStoreAtTheServerAndAFreshStartReadsItBack() {
		// The userCode extra ends up as a query parameter of the built URLs.
		send(new Intent(ACTION).putExtra("APP_URL", "http://127.0.0.1:45678").putExtra("userCode", "u42"));

		assertEquals("http://127.0.0.1:45678/api/", AppServer.getInstance().getURL());
		assertTrue(Constant.URLUtil.sAPP_FORM_INFO_FIELD,
				Constant.URLUtil.sAPP_FORM_INFO_FIELD.startsWith("http://127.0.0.1:45678/api/?method=getTypeAppInfoList&"));
		assertTrue(Constant.URLUtil.sAPP_FORM_INFO_FIELD.contains("&userCode=u42&"));
		// the address the download service reads for its addMyApp report follows too
		assertTrue(app.getSharedPreferences(Constant.SP_URL_FOR_ADDMYAPP, Context.MODE_PRIVATE).getString(Constant.KEY_URL, "")
				.startsWith("http://127.0.0.1:45678/api/?method=addMyApp&"));

		// next start: the application's init reads the configure file the broadcast wrote
		AppServer.getInstance().setAddr("127.0.0.2", "1");
		// The in-memory address was moved elsewhere first, so the restored URL can only have come
		// from the saved file.
		AppServer.getInstance().initAppServer(app);
		assertEquals("http://127.0.0.1:45678/api/", AppServer.getInstance().getURL());
	}

	@Test
	public void firstStartUsesTheShippedDefaultAndAnAddressWithoutSchemeChangesNothing() {
		assertEquals("http://127.0.0.1:8080/api/", AppServer.getInstance().getURL());

		// Without a scheme the address is ignored, so reading the saved configuration again still
		// gives the shipped default.
		send(new Intent(ACTION).putExtra("APP_URL", "127.0.0.1:45678"));
		AppServer.getInstance().initAppServer(app);
		assertEquals("http://127.0.0.1:8080/api/", AppServer.getInstance().getURL());
	}
}
