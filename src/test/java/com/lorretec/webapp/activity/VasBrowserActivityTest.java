/*
 * Drives the two browser activities under Robolectric against a local HTTP host that is created
 * before each test and stopped after it. One test opens a page, then checks the address actually
 * loaded, the event-log broadcast made through the page's JavaScript interface, and that each
 * phone-call broadcast reaches the host as a report. Another test shows a PNG full screen through
 * the image loader. The last checks that both activities finish at once when the intent has no
 * address. The "url" extra built by open is the only input either activity gets.
 */
package com.lorretec.webapp.activity;

import static com.lorretec.Until.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lorretec.appstore.R;
import com.lorretec.webapp.webkit.ProgramDetailJavascriptInterface;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.regex.Pattern;

import standin.WebHost;

@RunWith(RobolectricTestRunner.class)
public class VasBrowserActivityTest {

	/**
	 * A fresh host for every test, so reports counted in one test never include another's;
	 * tearDown must stop it or the next host runs beside it.
	 */
	private WebHost host;

	@Before
	public void setUp() throws Exception {
		host = new WebHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * A null url leaves the "url" extra out entirely rather than setting it to null, which is the
	 * case finishesWithoutAUrl relies on.
	 */
	private static Intent open(Class<?> activity, String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity);
		if (url != null) {
			intent.putExtra("url", url);
		}
		return intent;
	}

	@Test
	public void opensThePageAndReportsAPhoneCallToItsHost() throws Exception {
		VasBrowserActivity activity = Robolectric.buildActivity(VasBrowserActivity.class,
				open(VasBrowserActivity.class, host.url("/page.html?t=1&lang=en"))).setup().get();
		WebView web = activity.findViewById(R.id.netitv);
		String loaded = shadowOf(web).getLastLoadedUrl();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.webViewFrameLayout).getVisibility());
		// a fresh time stamp replaces the page's own; its other arguments stay
		assertTrue(loaded, loaded.matches(Pattern.quote(host.url("/page.html?t=")) + "[^&]+&lang=en") && !loaded.contains("t=1&"));
		// the page's event log through the bridge carries the store's version; no user code, the
		// box's auth app being absent
		((ProgramDetailJavascriptInterface) shadowOf(web).getJavascriptInterface("galtedex")).sendPageEventLog();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the newest broadcast is read, so sendPageEventLog must be the last thing broadcast
		// before this line.
		String record = sent.get(sent.size() - 1).getStringExtra("info");
		assertTrue(record, record.endsWith(",019,com.fiship.media,1.0,null," + ShowWebActivity.class.getName()));

		// each call is reported, also past the client's two pooled connections to the host
		Intent call = new Intent("com.galtedex.callmanager.showwindow").putExtra("msg", "{\"type\":\"phoneCalling\"}");
		// until waits for the count to equal exactly i, so each report has to reach the host
		// before the next call is broadcast; three calls go past two pooled connections.
		for (int i = 1; i <= 3; i++) {
			RuntimeEnvironment.getApplication().sendBroadcast(call);
			final int n = i;
			until("report " + i, () -> host.reports().size() == n);
		}
		// The first report pairs the address the page was loaded with and an empty second field.
		assertEquals(loaded, host.reports().get(0)[0]);
		assertEquals("", host.reports().get(0)[1]);
	}

	@Test
	public void showsAnImageFullScreen() throws Exception {
		// AppStoreApplication sets the image loader up at start, in a step that the start section's
		// missing channel meta-data skips for now
		if (!ImageLoader.getInstance().isInited()) {
			// The loader is a process-wide singleton, so it is initialised only when not already
			// set up.
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
		}
		ShowWebActivity activity = Robolectric.buildActivity(ShowWebActivity.class,
				open(ShowWebActivity.class, host.url("/image.png"))).setup().get();
		ImageView image = activity.findViewById(R.id.imageview);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.webViewFrameLayout).getVisibility());
		// the loading view goes once the image is fetched from the host and shown
		until("image shown", () -> activity.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		// A non-null drawable shows the fetched bytes were decoded and set, not just that the
		// loading view was hidden.
		assertNotNull(image.getDrawable());
	}

	@Test
	public void finishesWithoutAUrl() {
		// isFinishing is read right after setup, so each activity must call finish during creation
		// when the extra is absent.
		assertTrue(Robolectric.buildActivity(VasBrowserActivity.class, open(VasBrowserActivity.class, null)).setup().get().isFinishing());
		assertTrue(Robolectric.buildActivity(ShowWebActivity.class, open(ShowWebActivity.class, null)).setup().get().isFinishing());
	}
}
