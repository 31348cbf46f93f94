package com.lorretec.appstore;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * A bounded wait for work on real background threads. The main looper runs after each check, so
 * what was posted to it before the condition held (broadcasts, handler messages) has been handled
 * when this returns.
 */
public final class Await {

	public static void until(String what, Callable<Boolean> condition) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		for (long end = System.currentTimeMillis() + 10000;; Thread.sleep(10)) {
			boolean done = condition.call();
			shadowOf(Looper.getMainLooper()).idle();
			if (done) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
		}
	}
}
