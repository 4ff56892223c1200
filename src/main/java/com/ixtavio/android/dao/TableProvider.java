package com.ixtavio.android.dao;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

/**
 * A provider over one DatabaseHelper table, as the providers beside it: "path" is the table and
 * "path/#" one row by _id; inserts replace a row with the same business id; a null projection
 * gives every column in table order, which callers read by position. Subclasses only name their
 * entity's CONTENT_URI, the table and the default sort.
 */
public abstract class TableProvider extends ContentProvider {

	private static final int ROWS = 1;
	private static final int ROW_ID = 2;

	private final Uri mContentUri;
	private final String mPath;
	private final String mTable;
	private final String mDefaultSort;
	private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private DatabaseHelper mOpenHelper;

	protected TableProvider(Uri contentUri, String table, String defaultSort) {
		mContentUri = contentUri;
		mPath = contentUri.getLastPathSegment();
		mTable = table;
		mDefaultSort = defaultSort;
		mUriMatcher.addURI(contentUri.getAuthority(), mPath, ROWS);
		mUriMatcher.addURI(contentUri.getAuthority(), mPath + "/#", ROW_ID);
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (mUriMatcher.match(uri)) {
		case ROWS:
			return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ixtavio." + mPath;
		case ROW_ID:
			return ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.ixtavio." + mPath;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return insertRow(uri, values);
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (int i = 0; i < values.length; i++) {
				insertRow(uri, values[i]);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return values.length;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		where = rowWhere(uri, where);
		int count = mOpenHelper.getWritableDatabase().update(mTable, values, where, whereArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		where = rowWhere(uri, where);
		// An empty where deletes every row.
		int count = mOpenHelper.getWritableDatabase().delete(mTable,
				TextUtils.isEmpty(where) ? "" : where, whereArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(mTable);
		switch (mUriMatcher.match(uri)) {
		case ROWS:
			break;
		case ROW_ID:
			qb.appendWhere("_id =" + uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		String orderBy = TextUtils.isEmpty(sortOrder) ? mDefaultSort : sortOrder;
		Cursor c = qb.query(mOpenHelper.getReadableDatabase(), projection, selection,
				selectionArgs, null, null, orderBy);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * replace() overwrites the row with the same unique business id; the new row's URI is
	 * notified under the entity's CONTENT_URI.
	 */
	private Uri insertRow(Uri uri, ContentValues values) {
		long rowId = mOpenHelper.getWritableDatabase().replace(mTable, null, values);
		if (rowId > 0) {
			Uri rowUri = ContentUris.withAppendedId(mContentUri, rowId);
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	/** Limits the where to the row named by a "path/#" URI; other URIs keep it as given. */
	private String rowWhere(Uri uri, String where) {
		if (mUriMatcher.match(uri) != ROW_ID) {
			return where;
		}
		String idWhere = "_id=" + ContentUris.parseId(uri);
		return TextUtils.isEmpty(where) ? idWhere : idWhere + " AND (" + where + ")";
	}
}
