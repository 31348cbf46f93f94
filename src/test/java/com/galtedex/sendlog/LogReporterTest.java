package com.galtedex.sendlog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogReporterTest {

	@Test
	public void reportsAreBroadcastWithTheirInfo() {
		Application app = RuntimeEnvironment.getApplication();
		LogReporter.report(app, "20260101,005,pkg");
		LogReporter.reportMacAnddevType(app, "00:11:22:33:44:55", "stb");

		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent log = sent.get(sent.size() - 2);
		assertEquals("com.galtedex.log.collection", log.getAction());
		assertEquals("20260101,005,pkg", log.getStringExtra("info"));
		Intent device = sent.get(sent.size() - 1);
		assertEquals("com.galtedex.device.info.collection", device.getAction());
		assertEquals("00:11:22:33:44:55", device.getStringExtra("mac"));
		assertEquals("stb", device.getStringExtra("devicetype"));
	}
}
