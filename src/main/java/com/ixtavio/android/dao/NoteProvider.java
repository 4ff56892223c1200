/*
 * Serves the note table to other components as a ContentProvider, with content URIs of the form
 * records or records/<number> matched by sUriMatcher. Every operation runs against the database
 * obtained from the DatabaseHelper created in onCreate. Item URIs narrow reads and writes to one
 * _id, combined with any selection the caller passes, while collection URIs use the caller's
 * selection as given. Inserts go through SQLiteDatabase.replace, and bulkInsert feeds each row
 * through insertIndividualRecord inside one transaction. Queries register their cursor for change
 * notifications on the query uri, and insert and delete send notifications through the
 * ContentResolver.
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

import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.util.LogUtil;

import java.util.HashMap;

public class NoteProvider extends ContentProvider {
    private static final String TAG = "NoteProvider";

	/**
	 * Static and filled once in the static block. The numeric wildcard means records/abc matches
	 * nothing.
	 */
	private static UriMatcher sUriMatcher;
	/**
	 * Maps each column name a caller may request to the same note column; query hands it to
	 * SQLiteQueryBuilder, which resolves requested columns through it.
	 */
	private static HashMap<String, String> sProjectionMap;
	/**
	 * Set in onCreate, which the platform calls before the other callbacks; every read and write
	 * goes through it.
	 */
	private DatabaseHelper mOpenHelper;
	
	/**
	 * Codes returned by sUriMatcher: RECORD for the whole table, RECORD_ID for one row addressed
	 * by its numeric _id.
	 */
	private static final int RECORD = 1;
	private static final int RECORD_ID = 2;
	
	/**
	 * Returned when query receives a null projection; holds the same 24 names as the keys of
	 * sProjectionMap.
	 */
	private static final String[] DEFAULT_PROJECTION = new String[] {
        "_id",
        "body",
        "subjectid",
        "subjecttype",
        "subjectname",
        "dueat",
        "updatedat",
        "createdat",
        "ownerid",
        "visibleto",
        "ownerName",
        "subjectface",
        "noteid",
        "commentcount",
        "attachment",
        "longitude",
        "latitude",
        "placeMark",
        "isLocation",
        "isUploadSuccess",
        "issync",
        "isMsg",
        "noteTypeId",
        "noteTypeName"
    };
	
	
	static {
		// With NO_MATCH, match returns -1 for the authority root and any unregistered path, and
		// getType and query turn that into IllegalArgumentException.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(NoteEntity.AUTHORITY, "records", RECORD);
		sUriMatcher.addURI(NoteEntity.AUTHORITY, "records/#", RECORD_ID);
		
		sProjectionMap = new HashMap<String, String>();
		sProjectionMap.put("_id", "_id");
		sProjectionMap.put("body", "body");
		sProjectionMap.put("subjectid", "subjectid");
		sProjectionMap.put("subjecttype", "subjecttype");
		sProjectionMap.put("subjectname", "subjectname");
		sProjectionMap.put("dueat", "dueat");
		sProjectionMap.put("updatedat", "updatedat");
		sProjectionMap.put("createdat", "createdat");
		sProjectionMap.put("ownerid", "ownerid");
		sProjectionMap.put("visibleto", "visibleto");
		sProjectionMap.put("ownerName", "ownerName");
		sProjectionMap.put("subjectface", "subjectface");
		sProjectionMap.put("noteid", "noteid");
		sProjectionMap.put("commentcount", "commentcount");
		sProjectionMap.put("attachment", "attachment");
		sProjectionMap.put("longitude", "longitude");
		sProjectionMap.put("latitude", "latitude");
		sProjectionMap.put("placeMark", "placeMark");
		sProjectionMap.put("isLocation", "isLocation");
		sProjectionMap.put("isUploadSuccess", "isUploadSuccess");
		sProjectionMap.put("issync", "issync");
        sProjectionMap.put("isMsg", "isMsg");
        sProjectionMap.put("noteTypeId", "noteTypeId");
        sProjectionMap.put("noteTypeName", "noteTypeName");
	}
	
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// For records/7 with where issync=0 the clause becomes _id=7 AND (issync=0), and with an
		// empty where it is just _id=7. Any other uri, unknown ones included, keeps the caller's
		// where unchanged.
		if (sUriMatcher.match(uri) == RECORD_ID) {
			where = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
		}
		// An empty clause reaches SQLiteDatabase.delete as an empty string, which removes every
		// row of note and returns their count.
		int count = db.delete("note", TextUtils.isEmpty(where) ? "" : where,
				whereArgs);
		
		// Observers of the exact uri passed in are notified, even when the count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String returnValue ;
		
		// dir types describe a set of rows and item types a single row.
		switch (sUriMatcher.match(uri)) {
		case RECORD:
			returnValue = "vnd.android.cursor.dir/vnd.ixtavio.records";
			break;
		case RECORD_ID:
			returnValue = "vnd.android.cursor.item/vnd.ixtavio.records";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
			
		return returnValue;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// replace inserts the row, or deletes a conflicting row and inserts the new one; it
		// returns -1 on failure, which the branch below turns into SQLException. The uri argument
		// appears only in that message, and the result is NoteEntity.CONTENT_URI with the new row
		// id appended, e.g. row 15 gives CONTENT_URI/15.
		long rowId = mOpenHelper.getWritableDatabase().replace("note", null, initialValues);
		Uri knowleageUri = null;

		if (rowId > 0) {
	        knowleageUri = ContentUris.withAppendedId(NoteEntity.CONTENT_URI, rowId);
	        getContext().getContentResolver().notifyChange(knowleageUri, null);
	    } else {
	        throw new SQLException("Failed to insert row into " + uri);
	    }
		
		return knowleageUri;
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; returning true reports that the provider loaded.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		int count = 0;
		// Builds the same _id-restricted clause as delete. A null where on the collection uri
		// applies values to every row, and the returned count is the number of rows changed.
		if (sUriMatcher.match(uri) == RECORD_ID) {
			where = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
		}
		count = mOpenHelper.getWritableDatabase().update("note", values,where, whereArgs);
		return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("note");
		qb.setProjectionMap(sProjectionMap);

		switch (sUriMatcher.match(uri)) {
        case RECORD:
            break;
        case RECORD_ID:
            // Path segment 1 is the id: records/42 has segments records and 42, so the filter is
            // _id =42, which the builder ANDs with the caller's selection.
            qb.appendWhere("_id =" + uri.getPathSegments().get(1));
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
		
		String orderBy;
		// Without a caller order, rows come back sorted by body text.
		if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "body ASC";
        } else {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        Cursor c = qb.query(
            db,
            projection == null ? DEFAULT_PROJECTION : projection,
            selection,
            selectionArgs,
            null, /* no group */
            null, /* no filter */
            orderBy
        );

		// Makes a later notifyChange on this uri mark the returned cursor's content as changed.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

    /**
     * Inserts all given rows in a single transaction.
     */
    public int bulkInsert(Uri uri,ContentValues[] bulkinsertvalues){
        // If any row throws, setTransactionSuccessful is skipped, endTransaction in the finally
        // block rolls the transaction back, and the exception propagates without a count. An empty
        // array commits nothing and returns 0; three rows that all succeed return 3.
        int returnValue=0;
        SQLiteDatabase db  = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for(int i=0;i<bulkinsertvalues.length;i++){
                ContentValues values  = bulkinsertvalues[i];
                insertIndividualRecord(uri,values);
                returnValue++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return returnValue;
    }

    /**
     * method to insert individual records in the table
     */
    private Uri insertIndividualRecord(Uri uri, ContentValues values) {
        // Same steps as insert plus a debug log of the row id, so a bulk insert sends one
        // notification per row.
        long rowId = mOpenHelper.getWritableDatabase().replace("note", null, values);
        LogUtil.d(TAG, "rowId = " + rowId);
        Uri knowleageUri = null;
        if (rowId > 0) {
            knowleageUri = ContentUris.withAppendedId(NoteEntity.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(knowleageUri, null);
        } else {
            throw new SQLException("Failed to insert row into " + uri);
        }

        return knowleageUri;
    }

}
