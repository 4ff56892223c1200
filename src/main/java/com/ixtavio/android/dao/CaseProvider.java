/*
 * Exposes the SQLite table "cases" as a content provider, addressing either the whole table or one
 * row by numeric _id. Each call matches the URI against sUriMatcher, gets a database from its
 * DatabaseHelper, and runs the SQL through SQLiteDatabase or SQLiteQueryBuilder. Inserts, single
 * or bulk, use replace, so a row that clashes on a unique key is overwritten rather than rejected.
 * Writes notify the content resolver, and query registers each cursor on its request URI so open
 * cursors hear those notifications.
 */
package com.ixtavio.android.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.ixtavio.android.entity.CaseEntity;
import com.ixtavio.android.util.LogUtil;

import java.util.HashMap;

public class CaseProvider extends ContentProvider {
	private static final String TAG = "CaseProvider";

	private static final int CASES = 1;
	private static final int CASE_ID = 2;

	/**
	 * The "#" pattern matches only a numeric last segment, so CASE_ID guarantees a parseable id;
	 * any other URI gives NO_MATCH.
	 */
	private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(CaseEntity.AUTHORITY, "cases", CASES);
		sUriMatcher.addURI(CaseEntity.AUTHORITY, "cases/#", CASE_ID);
	}

	/**
	 * Identity map from requested to real column names; the query builder resolves every column
	 * asked for in query through it.
	 */
	private static HashMap<String, String> sProjectionMap;
	static {
		sProjectionMap = new HashMap<String, String>();
		sProjectionMap.put("_id", "_id");
		sProjectionMap.put("casesid", "casesid");
		sProjectionMap.put("name", "name");
		sProjectionMap.put("background", "background");
		sProjectionMap.put("ownerid", "ownerid");
		sProjectionMap.put("closedat", "closedat");
		sProjectionMap.put("casestypeid",
				"casestypeid");
		sProjectionMap.put("casestype", "casestype");
		sProjectionMap.put("closenote", "closenote");
		sProjectionMap.put("status", "status");
		sProjectionMap.put("visibleto", "visibleto");
		sProjectionMap.put("createdat", "createdat");
		sProjectionMap.put("updatedat", "updatedat");
		sProjectionMap.put("issync", "issync");
	}

	/**
	 * Used when query gets a null projection, so that case returns all fourteen listed columns.
	 */
	private static final String DEFAULT_PROJECTION[] = new String[] {
			"_id", "casesid", "name",
			"background", "ownerid", "closedat",
			"casestypeid", "casestype",
			"closenote", "status", "visibleto",
			"createdat", "updatedat", "issync" };

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		// Only constructs the helper; returning true reports the provider as loaded.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		String mimeType = null;
		// "dir" describes the whole collection and "item" a single row; an unmatched URI throws
		// instead of returning null.
		switch (sUriMatcher.match(uri)) {
		case CASES:
			mimeType = "vnd.android.cursor.dir/vnd.ixtavio.cases";
			break;

		case CASE_ID:
			mimeType = "vnd.android.cursor.item/vnd.ixtavio.cases";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return mimeType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// The URI is not matched, so any URI writes to "cases"; replace returns the new row id, or
		// -1 when the write fails, which throws below.
		long caeseId = mOpenHelper.getWritableDatabase().replace(
				"cases", null, initialValues);

		LogUtil.d(TAG, "caeseId = " + caeseId);
		if (caeseId > 0) {
			// Built from CaseEntity.CONTENT_URI plus the id, e.g. id 42 gives CONTENT_URI/42; this
			// URI is both notified and returned.
			Uri knowleageUri = ContentUris.withAppendedId(
					CaseEntity.CONTENT_URI, caeseId);
			getContext().getContentResolver().notifyChange(knowleageUri, null);
			return knowleageUri;
		} else {
			throw new SQLException("Failed to insert row into " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		// A row URI prepends its id to the caller's filter: "cases/5" with "status=?" becomes
		// "_id=5 AND (status=?)", and the parentheses keep an OR in the caller's clause from
		// bypassing the id test. On the table URI the filter is used as given, so null updates
		// every row.
		if (sUriMatcher.match(uri) == CASE_ID) {
			where = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
		}
		int count = mOpenHelper.getWritableDatabase().update(
				"cases", values, where, whereArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int count;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		if (sUriMatcher.match(uri) == CASE_ID) {
			where = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
		}
		// An empty or null filter becomes "", which SQLite treats as no WHERE clause, so the table
		// URI without a filter deletes all rows.
		count = db.delete("cases",
				TextUtils.isEmpty(where) ? "" : where, whereArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("cases");
		qb.setProjectionMap(sProjectionMap);

		switch (sUriMatcher.match(uri)) {
		case CASES:
			break;
		case CASE_ID:
			// Segment 1 of "cases/7" is "7"; the numeric match keeps this concatenation a plain
			// integer.
			qb.appendWhere("_id =" + uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		String orderBy;
		// Without a caller sort order, rows come most recently updated first.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = "updatedat DESC";
		} else {
			orderBy = sortOrder;
		}

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = qb.query(
				db,
				projection == null ? DEFAULT_PROJECTION : projection,
				selection,
				selectionArgs,
				null /* no group */, null /* no filter */, orderBy);

		// Observers of the cursor are told when notifyChange fires on this URI or on a row URI
		// beneath it.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] bulkinsertvalues) {
		SQLiteDatabase sqlDB;
		sqlDB = mOpenHelper.getWritableDatabase();
		// The whole batch is one transaction: if any row throws, setTransactionSuccessful is
		// skipped and endTransaction in finally rolls back every row so far. An empty array
		// returns 0.
		sqlDB.beginTransaction();
		int returnValue = 0;
		try {
			for (int i = 0; i < bulkinsertvalues.length; i++) {
				ContentValues values = bulkinsertvalues[i];
				insertIndividualRecord(uri, values);
				returnValue++;
			}
			sqlDB.setTransactionSuccessful();
		} finally {
			sqlDB.endTransaction();
		}
		return returnValue;
	}

	/**
	 * Same replace-and-notify steps as insert; a failed row throws SQLException, aborting the
	 * batch.
	 */
	private Uri insertIndividualRecord(Uri uri, ContentValues values) {
		long rowId = mOpenHelper.getWritableDatabase().replace(
				"cases", null, values);
		LogUtil.d(TAG, "rowId = " + rowId);
		if (rowId > 0) {
			Uri knowleageUri = ContentUris.withAppendedId(
					CaseEntity.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(knowleageUri, null);
			return knowleageUri;
		} else {
			throw new SQLException("Failed to insert row into " + uri);
		}
	}
}
