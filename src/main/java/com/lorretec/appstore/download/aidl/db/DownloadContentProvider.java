/*
 * Exposes the downinfos table through a content provider: a URI naming the whole table or one row
 * by numeric id is matched, turned into SQL against the database of the shared DownloadDBHelper,
 * and deletes and updates are followed by a change notification on the request URI. query
 * registers its cursor on that same URI, so its listeners hear about writes made through the
 * provider. Inserts accept only the whole-table URI and answer with a row URI built from the new
 * row id.
 */
package com.lorretec.appstore.download.aidl.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class DownloadContentProvider extends ContentProvider {

	/**
	 * Match codes from sUriMatcher: the table path gives DOWNINFO, the table path plus one numeric
	 * segment gives DOWNINFO_ID.
	 */
	private static final int DOWNINFO = 1;
	private static final int DOWNINFO_ID = 2;

	private static final UriMatcher sUriMatcher;

	/**
	 * Maps each column name to itself; once set on the query builder, a plain column name missing
	 * from the map is rejected and a null projection returns exactly the mapped columns.
	 * curProgress, progressCount and downloadOrder are not listed, so queries cannot name them.
	 */
	private static HashMap<String, String> sDOWNINFOProjectionMap;

	/**
	 * This class helps open, create, and upgrade the database file.
	 */
	private DownloadDBHelper mOpenHelper;

	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(Provider.AUTHORITY, "downinfos", DOWNINFO);
		sUriMatcher.addURI(Provider.AUTHORITY, "downinfos/#", DOWNINFO_ID);

		sDOWNINFOProjectionMap = new HashMap<String, String>();
		sDOWNINFOProjectionMap.put(Provider.DownloadInfoColumns._ID,
				Provider.DownloadInfoColumns._ID);
		sDOWNINFOProjectionMap.put(Provider.DownloadInfoColumns.PCKNAME,
				Provider.DownloadInfoColumns.PCKNAME);
		sDOWNINFOProjectionMap.put(Provider.DownloadInfoColumns.APPNAME,
				Provider.DownloadInfoColumns.APPNAME);
		sDOWNINFOProjectionMap.put(Provider.DownloadInfoColumns.APKPATH,
				Provider.DownloadInfoColumns.APKPATH);
		sDOWNINFOProjectionMap.put(Provider.DownloadInfoColumns.STATUS,
				Provider.DownloadInfoColumns.STATUS);
		sDOWNINFOProjectionMap.put(Provider.DownloadInfoColumns.TOTALSIZE,
				Provider.DownloadInfoColumns.TOTALSIZE);
		sDOWNINFOProjectionMap.put(Provider.DownloadInfoColumns.VERSIONCODE,
				Provider.DownloadInfoColumns.VERSIONCODE);

		sDOWNINFOProjectionMap.put(Provider.DownloadInfoColumns.APPID,
				Provider.DownloadInfoColumns.APPID);
		sDOWNINFOProjectionMap.put(Provider.DownloadInfoColumns.URL,
				Provider.DownloadInfoColumns.URL);
		sDOWNINFOProjectionMap.put(Provider.DownloadInfoColumns.PERCENTAGE,
				Provider.DownloadInfoColumns.PERCENTAGE);
		sDOWNINFOProjectionMap.put(Provider.DownloadInfoColumns.VERSION,
				Provider.DownloadInfoColumns.VERSION);
		sDOWNINFOProjectionMap.put(Provider.DownloadInfoColumns.TYPENAME,
				Provider.DownloadInfoColumns.TYPENAME);
		sDOWNINFOProjectionMap.put(Provider.DownloadInfoColumns.PRICE,
				Provider.DownloadInfoColumns.PRICE);
		sDOWNINFOProjectionMap.put(Provider.DownloadInfoColumns.LANGUAGE,
				Provider.DownloadInfoColumns.LANGUAGE);
		sDOWNINFOProjectionMap.put(Provider.DownloadInfoColumns.MINSYSTEM,
				Provider.DownloadInfoColumns.MINSYSTEM);
		sDOWNINFOProjectionMap.put(Provider.DownloadInfoColumns.DEVELOPER,
				Provider.DownloadInfoColumns.DEVELOPER);
		sDOWNINFOProjectionMap.put(Provider.DownloadInfoColumns.COMMENTSIZE,
				Provider.DownloadInfoColumns.COMMENTSIZE);
		sDOWNINFOProjectionMap.put(Provider.DownloadInfoColumns.DOWNLOADTIMES,
				Provider.DownloadInfoColumns.DOWNLOADTIMES);
		sDOWNINFOProjectionMap.put(Provider.DownloadInfoColumns.AVERAGESCORE,
				Provider.DownloadInfoColumns.AVERAGESCORE);
		sDOWNINFOProjectionMap.put(Provider.DownloadInfoColumns.DESCRIPTION,
				Provider.DownloadInfoColumns.DESCRIPTION);
		sDOWNINFOProjectionMap.put(Provider.DownloadInfoColumns.PUBLISHTIME,
				Provider.DownloadInfoColumns.PUBLISHTIME);
		sDOWNINFOProjectionMap.put(Provider.DownloadInfoColumns.SIGNCERTID,
				Provider.DownloadInfoColumns.SIGNCERTID);
		sDOWNINFOProjectionMap.put(Provider.DownloadInfoColumns.PTYPENAME,
				Provider.DownloadInfoColumns.PTYPENAME);
		sDOWNINFOProjectionMap.put(Provider.DownloadInfoColumns.OPMODE,
				Provider.DownloadInfoColumns.OPMODE);
		sDOWNINFOProjectionMap.put(Provider.DownloadInfoColumns.LOGO,
				Provider.DownloadInfoColumns.LOGO);
		sDOWNINFOProjectionMap.put(Provider.DownloadInfoColumns.IMAGES,
				Provider.DownloadInfoColumns.IMAGES);
		sDOWNINFOProjectionMap.put(Provider.DownloadInfoColumns.MD5APK,
				Provider.DownloadInfoColumns.MD5APK);
	}

	@Override
	public boolean onCreate() {
		// Only the helper is obtained here; the database file is opened on the first
		// getReadableDatabase or getWritableDatabase call.
		this.mOpenHelper = DownloadDBHelper.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(Provider.DownloadInfoColumns.TABLE_NAME);

		switch (sUriMatcher.match(uri)) {
		case DOWNINFO:
			qb.setProjectionMap(sDOWNINFOProjectionMap);
			break;

		case DOWNINFO_ID:
			qb.setProjectionMap(sDOWNINFOProjectionMap);
			// Segment 0 is downinfos and segment 1 the id, so downinfos/7 adds _id=7, which the
			// builder ANDs with any caller selection.
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// If no sort order is specified use the default
		String orderBy;
		// Null or empty both fall back to pckName desc.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = Provider.DownloadInfoColumns.DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}

		// Get the database and run the query
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);

		// Tell the cursor what uri to watch, so it knows when its source data
		// changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case DOWNINFO:
			return Provider.CONTENT_TYPE;

		case DOWNINFO_ID:
			return Provider.CONTENT_ITEM_TYPE;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Validate the requested uri
		if (sUriMatcher.match(uri) != DOWNINFO) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		ContentValues values;
		// Null values are rejected with the same exception as a wrong URI; non-null values are
		// copied before the insert.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db.insert(Provider.DownloadInfoColumns.TABLE_NAME, null,
				values);
		// insert returns -1 on failure; since _id is INTEGER PRIMARY KEY it is the rowid, so new
		// row 12 is announced and returned as downinfos/12. On failure nothing is notified and the
		// request URI comes back unchanged.
		if (rowId > 0) {
			Uri inserUri = ContentUris.withAppendedId(
					Provider.DownloadInfoColumns.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(inserUri, null);
			return inserUri;
		}
		return uri;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		String noteId;
		switch (sUriMatcher.match(uri)) {
		case DOWNINFO:
			count = db.delete(Provider.DownloadInfoColumns.TABLE_NAME, where,
					whereArgs);
			break;
		case DOWNINFO_ID:
			noteId = uri.getPathSegments().get(1);
			// The caller's filter is parenthesised so its own OR cannot widen the match:
			// downinfos/7 with where "status=? OR url=?" becomes _id=7 AND (status=? OR url=?),
			// with whereArgs binding to the caller's placeholders.
			count = db.delete(
					Provider.DownloadInfoColumns.TABLE_NAME,
					Provider.DownloadInfoColumns._ID
							+ "="
							+ noteId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// The notification goes out even when count is 0; an unmatched URI throws before anything
		// is deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		String noteId;
		switch (sUriMatcher.match(uri)) {
		case DOWNINFO:
			count = db.update(Provider.DownloadInfoColumns.TABLE_NAME, values,
					where, whereArgs);
			break;
		case DOWNINFO_ID:
			noteId = uri.getPathSegments().get(1);
			// Same id-plus-filter composition as delete: downinfos/3 with where "status=?" updates
			// row 3 only if its status also matches.
			count = db
					.update(Provider.DownloadInfoColumns.TABLE_NAME,
							values,
							Provider.DownloadInfoColumns._ID
									+ "="
									+ noteId
									+ (!TextUtils.isEmpty(where) ? " AND ("
											+ where + ')' : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
