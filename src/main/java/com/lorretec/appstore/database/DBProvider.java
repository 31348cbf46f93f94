package com.lorretec.appstore.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves the "my apps" tables of AppStoreDataBaseHelper under content://com.lorretec.appstore.dbprovider:
 * appinfo is T_APP_INFO and attachments is T_ATTACHMENT_INFO. The download service writes them
 * through AppDownInfoDao after an install; only insert and delete are offered.
 */
public class DBProvider extends ContentProvider {

	public static final String AUTHORITY = "com.lorretec.appstore.dbprovider";

	private static final int APPINFO = 1;
	private static final int ATTACHMENTS = 2;

	private static final UriMatcher sUriMatcher;

	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, "appinfo", APPINFO);
		sUriMatcher.addURI(AUTHORITY, "attachments", ATTACHMENTS);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	private String getTable(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case APPINFO:
			return AppStoreDataBaseHelper.APP_INFO_TABLE_NAME;
		case ATTACHMENTS:
			return AppStoreDataBaseHelper.ATTACHMENT_INFO_TABLE_NAME;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = getTable(uri);
		long rowId = AppStoreDataBaseHelper.getInstance(getContext()).getWritableDatabase()
				.insert(table, null, values);
		if (rowId > 0) {
			Uri insertUri = ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(insertUri, null);
			return insertUri;
		}
		return uri;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		String table = getTable(uri);
		int count = AppStoreDataBaseHelper.getInstance(getContext()).getWritableDatabase()
				.delete(table, where, whereArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		throw new UnsupportedOperationException("Unsupported URI " + uri);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		throw new UnsupportedOperationException("Unsupported URI " + uri);
	}
}
