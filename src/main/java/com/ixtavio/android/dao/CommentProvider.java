/*
 * Provides content-provider access to the SQLite table "comment", for the whole table or a single
 * row by numeric _id. Calls match the URI with sUriMatcher, take a database from DatabaseHelper
 * and hand the SQL to SQLiteDatabase or SQLiteQueryBuilder. Insert and bulkInsert both use
 * replace, so a row clashing on a unique key is replaced. Insert and delete notify the content
 * resolver, and query registers its cursor on the request URI so it is told of those changes.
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

import com.ixtavio.android.entity.CommentEntity;
import com.ixtavio.android.util.LogUtil;

import java.util.HashMap;

public class CommentProvider extends ContentProvider {
	private static final String TAG = "CommentProvider";

	private static final int COMMENTS = 1;
	private static final int COMMENT_ID = 2;

	private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// Only a numeric segment after "comments/" matches COMMENT_ID; other URIs give NO_MATCH.
		sUriMatcher.addURI(CommentEntity.AUTHORITY, "comments", COMMENTS);
		sUriMatcher.addURI(CommentEntity.AUTHORITY, "comments/#", COMMENT_ID);
	}

	/**
	 * Identity mapping the query builder applies to each requested column name.
	 */
	private static HashMap<String, String> sProjectionMap;
	static {
		sProjectionMap = new HashMap<String, String>();
		sProjectionMap.put("_id", "_id");
		sProjectionMap.put("commentid", "commentid");
		sProjectionMap.put("parentid", "parentid");
		sProjectionMap.put("ownerid", "ownerid");
		sProjectionMap.put("createdat", "createdat");
		sProjectionMap.put("body", "body");
		sProjectionMap.put("ownerName",
				"ownerName");
		sProjectionMap.put("updatedat", "updatedat");
		sProjectionMap.put("attachment",
				"attachment");
		sProjectionMap.put("isUploadSuccess",
				"isUploadSuccess");
		sProjectionMap.put("longitude",
				"longitude");
		sProjectionMap.put("latitude",
				"latitude");
		sProjectionMap.put("placeMark",
				"placeMark");
		sProjectionMap.put("isLocation",
				"isLocation");
		sProjectionMap.put("issync", "issync");
		sProjectionMap.put("isMsg", "isMsg");
	}

	/**
	 * Used when query gets a null projection, returning all sixteen columns.
	 */
	private static final String DEFAULT_PROJECTION[] = new String[] {
			"_id", "commentid",
			"parentid", "ownerid",
			"createdat", "body",
			"ownerName", "updatedat",
			"attachment", "isUploadSuccess",
			"longitude",
			"latitude", "placeMark",
			"isLocation", "issync", "isMsg" };

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Collection URIs get the "dir" type and row URIs the "item" type; anything else throws.
		String mimeType = null;
		switch (sUriMatcher.match(uri)) {
		case COMMENTS:
			mimeType = "vnd.android.cursor.dir/vnd.ixtavio.comments";
			break;

		case COMMENT_ID:
			mimeType = "vnd.android.cursor.item/vnd.ixtavio.comments";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return mimeType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// The URI is not matched, so every insert targets "comment"; a result not above 0 throws
		// SQLException, otherwise the row URI, e.g. CONTENT_URI/12, is notified and returned.
		long commermentId = mOpenHelper.getWritableDatabase().replace(
				"comment", null, initialValues);
		if (commermentId > 0) {
			Uri knowleageUri = ContentUris.withAppendedId(
					CommentEntity.CONTENT_URI, commermentId);
			getContext().getContentResolver().notifyChange(knowleageUri, null);
			return knowleageUri;
		} else {
			throw new SQLException("Failed to insert row into " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		// On a row URI the id joins the caller's filter, e.g. "comments/4" with "isMsg=?" gives
		// "_id=4 AND (isMsg=?)". On the table URI the filter passes through, and null matches all
		// rows.
		if (sUriMatcher.match(uri) == COMMENT_ID) {
			where = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
		}
		int count = mOpenHelper.getWritableDatabase().update(
				"comment", values, where, whereArgs);
		return count;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int count;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		if (sUriMatcher.match(uri) == COMMENT_ID) {
			where = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
		}
		// "" stands for no WHERE clause, so an empty filter on the table URI removes every
		// comment.
		count = db.delete("comment",
				TextUtils.isEmpty(where) ? "" : where, whereArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("comment");
		qb.setProjectionMap(sProjectionMap);

		switch (sUriMatcher.match(uri)) {
		case COMMENTS:
			break;
		case COMMENT_ID:
			// get(1) is the "#" segment, e.g. "9" for "comments/9", so only a number is
			// concatenated.
			qb.appendWhere("_id ="
					+ uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		String orderBy;
		// There is no default sort: an empty sortOrder passes null, and SQLite then returns rows
		// in no guaranteed order.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = null;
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
		// Cursor observers hear notifyChange on this URI and on URIs below it.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] bulkinsertvalues) {
		SQLiteDatabase sqlDB;
		sqlDB = mOpenHelper.getWritableDatabase();
		// The batch runs in one transaction; a row that throws leaves it unmarked, so
		// endTransaction in finally rolls back the whole batch. On success the count equals the
		// array length, and it is 0 for an empty array.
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
	 * Replaces one batch row and notifies its row URI; a -1 from replace throws, aborting the
	 * batch.
	 */
	private Uri insertIndividualRecord(Uri uri, ContentValues values) {
		long rowId = mOpenHelper.getWritableDatabase().replace(
				"comment", null, values);
		LogUtil.d(TAG, "rowId = " + rowId);
		if (rowId > 0) {
			Uri knowleageUri = ContentUris.withAppendedId(
					CommentEntity.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(knowleageUri, null);
			return knowleageUri;
		} else {
			throw new SQLException("Failed to insert row into " + uri);
		}
	}
}
