/*
 * Clears AppStoreDataBaseHelper's static mInstance through reflection, so the next lookup builds a
 * new helper; call it before any DAO in a test is constructed.
 */
package com.lorretec.appstore.database;

import java.lang.reflect.Field;

/**
 * Robolectric gives each test a new data directory and closes its databases when the test ends,
 * while AppStoreDataBaseHelper keeps its one instance in a static field for the life of the
 * process. Dropping that instance lets the test's first DAO open the test's own database.
 */
public final class FreshDatabase {

	public static void forThisTest() throws ReflectiveOperationException {
		Field instance = AppStoreDataBaseHelper.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}
}
