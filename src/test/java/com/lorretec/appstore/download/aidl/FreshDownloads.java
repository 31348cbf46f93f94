/*
 * Resets the app's process-wide singletons and shared app lists before a test, so that each one is
 * built again with this test's application instead of a previous test's context. The "my apps"
 * database is reset first through FreshDatabase; then each static field is nulled by reflection,
 * and the two static app lists are emptied.
 */
package com.lorretec.appstore.download.aidl;

import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.database.FreshDatabase;
import com.lorretec.appstore.manager.AppControlManager;
import com.lorretec.appstore.manager.AppStatusManager;
import com.lorretec.appstore.manager.SubjectManager;
import com.lorretec.appstore.download.aidl.db.DownloadDBHelper;
import com.lorretec.appstore.service.AppManagerService;

import java.lang.reflect.Field;

/**
 * The download managers, the offline detail and subject managers, their queues and the download database helper are process-wide statics
 * that keep the first test's context; dropping them lets this test's application build them anew
 * (the "my apps" database as FreshDatabase does).
 */
public final class FreshDownloads {

	public static void forThisTest() throws ReflectiveOperationException {
		FreshDatabase.forThisTest();
		drop(DownloadDBHelper.class, "instance");
		drop(DownloadManager.class, "sInstance");
		drop(AppManagerService.class, "sInstance");
		drop(AppControlManager.class, "mAppControlManager");
		drop(SubjectManager.class, "mSubjectManager");
		drop(AppStatusManager.class, "mAppStatusManager");
		DownloadManager.mAllApps.clear();
		AppStoreApplication.mAllApps.clear();
	}

	/**
	 * Nulls a static field by name. The null target is what Field.set takes for a static field,
	 * and setAccessible lets it reach private fields. A field that no longer exists fails here
	 * with NoSuchFieldException.
	 */
	private static void drop(Class<?> owner, String name) throws ReflectiveOperationException {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}
}
