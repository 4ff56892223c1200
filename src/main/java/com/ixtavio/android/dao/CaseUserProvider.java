/*
 * Serves the SQLite table "cases_users" through a content provider, addressing either the whole
 * table or one row by numeric _id. Each operation matches the URI with sUriMatcher, gets a
 * database from its DatabaseHelper, and runs SQLiteDatabase or SQLiteQueryBuilder calls. Inserts,
 * single or batched, go through replace, which overwrites a row that clashes on a unique key.
 * Insert and delete notify the content resolver, and query ties each cursor to its request URI so
 * it hears those notifications.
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

import com.ixtavio.android.entity.CaseUserEntity;
import com.ixtavio.android.util.LogUtil;

import java.util.HashMap;

public class CaseUserProvider extends ContentProvider {
	private static final String TAG = "CaseUserProvider";

	private static final int CASE_USERS = 1;
	private static final int CASE_USER_ID = 2;

	private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// The "#" pattern accepts only a numeric last segment, so CASE_USER_ID always carries a
		// parseable id; other URIs match NO_MATCH.
		sUriMatcher.addURI(CaseUserEntity.AUTHORITY, "caseusers", CASE_USERS);
		sUriMatcher.addURI(CaseUserEntity.AUTHORITY, "caseusers/#",
				CASE_USER_ID);
	}

	/**
	 * Identity map the query builder applies to each requested column name.
	 */
	private static HashMap<String, String> sProjectionMap;
	static {
		sProjectionMap = new HashMap<String, String>();
		sProjectionMap.put("_id", "_id");
		sProjectionMap.put("tenantId", "tenantId");
		sProjectionMap.put("dataId", "dataId");
		sProjectionMap.put("owners", "owners");
		sProjectionMap.put("visibleto", "visibleto");
		sProjectionMap.put("authId", "authId");
	}

	/**
	 * Returned by query when the projection is null, covering all six columns.
	 */
	private static final String DEFAULT_PROJECTION[] = new String[] {
			"_id", "tenantId",
			"dataId", "owners",
			"visibleto", "authId" };

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		String mimeType = null;
		switch (sUriMatcher.match(uri)) {
		case CASE_USERS:
			mimeType = "vnd.android.cursor.dir/vnd.ixtavio.caseusers";
			break;
		case CASE_USER_ID:
			mimeType = "vnd.android.cursor.item/vnd.ixtavio.caseusers";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return mimeType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Any URI writes to "cases_users"; replace yields the row id, or -1 on failure, and a
		// result not above 0 throws SQLException.
		long caseuserId = mOpenHelper.getWritableDatabase().replace(
				"cases_users", null, initialValues);
		if (caseuserId > 0) {
			Uri knowleageUri = ContentUris.withAppendedId(
					CaseUserEntity.CONTENT_URI, caseuserId);
			getContext().getContentResolver().notifyChange(knowleageUri, null);
			return knowleageUri;
		} else {
			throw new SQLException("Failed to insert row into " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		// A row URI narrows the caller's filter: "caseusers/3" with "owners=?" becomes "_id=3 AND
		// (owners=?)". On the table URI the filter passes through, so null updates all rows.
		if (sUriMatcher.match(uri) == CASE_USER_ID) {
			where = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
		}
		int count = mOpenHelper.getWritableDatabase().update(
				"cases_users", values, where, whereArgs);
		return count;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int count;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		if (sUriMatcher.match(uri) == CASE_USER_ID) {
			where = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
		}
		// An empty filter becomes "", meaning no WHERE clause, so every row is deleted.
		count = db.delete("cases_users",
				TextUtils.isEmpty(where) ? "" : where, whereArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("cases_users");
		qb.setProjectionMap(sProjectionMap);

		switch (sUriMatcher.match(uri)) {
		case CASE_USERS:
			break;
		case CASE_USER_ID:
			// Segment 1 is the numeric id matched by "caseusers/#", so only "_id =" and an integer
			// are appended.
			qb.appendWhere("_id ="
					+ uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			// The default order sorts dataId ascending with Android's locale-aware LOCALIZED
			// collation.
			orderBy = "dataId COLLATE LOCALIZED ASC";
		} else {
			orderBy = sortOrder;
		}

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = qb.query(
				db,
				projection == null ? DEFAULT_PROJECTION : projection,
				selection,
				selectionArgs,
				null,
				null,
				orderBy);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] bulkinsertvalues) {
		SQLiteDatabase sqlDB;
		sqlDB = mOpenHelper.getWritableDatabase();
		// One transaction for the batch: a throwing row skips setTransactionSuccessful, so
		// endTransaction rolls back all rows written so far; an empty array returns 0.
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
	 * Writes one batch row with replace and notifies its row URI; a failed write throws and aborts
	 * the batch.
	 */
	private Uri insertIndividualRecord(Uri uri, ContentValues values) {
		long rowId = mOpenHelper.getWritableDatabase().replace(
				"cases_users", null, values);
		LogUtil.d(TAG, "rowId = " + rowId);
		if (rowId > 0) {
			Uri knowleageUri = ContentUris.withAppendedId(
					CaseUserEntity.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(knowleageUri, null);
			return knowleageUri;
		} else {
			throw new SQLException("Failed to insert row into " + uri);
		}
	}
}
