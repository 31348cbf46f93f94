/*
 * Checks that the download provider declared in the manifest stores rows, reports its MIME type,
 * returns rows ordered by package name descending, and deletes a single row by the URI that insert
 * returned. Rows are built by row() and read back through a content resolver in packages().
 */
package com.lorretec.appstore.download.aidl.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadContentProviderTest {

	/**
	 * Authority and path must match the provider the manifest registers, or the resolver finds no
	 * provider to handle them.
	 */
	private static final Uri URI = Uri.parse("content://com.lorretec.appstore.provider.download/downinfos");

	private static ContentValues row(String pkg, String name) {
		ContentValues v = new ContentValues();
		v.put(Provider.DownloadInfoColumns.PCKNAME, pkg);
		v.put(Provider.DownloadInfoColumns.APPNAME, name);
		// Only package, name and status are filled; every other column keeps the provider's
		// default.
		v.put(Provider.DownloadInfoColumns.STATUS, 3);
		return v;
	}

	private static List<String> packages(ContentResolver resolver) {
		List<String> out = new ArrayList<String>();
		// A null sort order leaves the ordering to the provider's default, and the test asserts
		// that default.
		Cursor c = resolver.query(URI, new String[] { Provider.DownloadInfoColumns.PCKNAME }, null, null, null);
		while (c.moveToNext()) {
			out.add(c.getString(0));
		}
		c.close();
		return out;
	}

	@Test
	public void recordsInsertedThroughTheManifestProviderAreReadBackAndDeleted() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri first = resolver.insert(URI, row("com.example.alpha", "Alpha"));
		resolver.insert(URI, row("com.example.beta", "Beta"));

		assertEquals(Provider.CONTENT_TYPE, resolver.getType(URI));
		// default order: package name descending
		assertEquals(List.of("com.example.beta", "com.example.alpha"), packages(resolver));

		// The row URI from insert addresses one record, so exactly one row goes and beta remains.
		assertEquals(1, resolver.delete(first, null, null));
		assertEquals(List.of("com.example.beta"), packages(resolver));
	}
}
