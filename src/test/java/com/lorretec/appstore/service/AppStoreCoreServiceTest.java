/*
 * Checks that creating MainActivity starts AppStoreCoreService, and that the service, once
 * started, has scheduled an ImplicitAppManagerTimerTask. The test drains the started-service queue
 * to find the core service's intent, then uses that intent to build and start the service.
 */
package com.lorretec.appstore.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lorretec.appstore.MainActivity;
import com.lorretec.appstore.task.impl.ImplicitAppManagerTimerTask;

import java.lang.reflect.Field;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStoreCoreServiceTest {

	@Test
	public void theMainScreenStartsTheCoreServiceWhichSchedulesTheImplicitAppTask() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(MainActivity.class).create();
		Intent core = null;
		// Drains every queued start; if the core service was started more than once, the last
		// intent is the one kept.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			if (started.getComponent().getClassName().equals(AppStoreCoreService.class.getName())) {
				core = started;
			}
		}
		AppStoreCoreService service = Robolectric.buildService(AppStoreCoreService.class, core).create().startCommand(0, 1).get();

		// The task is read by reflection, because the field is private.
		Field task = AppStoreCoreService.class.getDeclaredField("implicitAppManagerTask");
		task.setAccessible(true);
		TimerTask implicitApps = (TimerTask) task.get(service);
		assertTrue(implicitApps instanceof ImplicitAppManagerTimerTask);
		// cancel() is true only for a task still scheduled to run
		assertTrue(implicitApps.cancel());
	}
}
