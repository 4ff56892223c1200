/*
 * Serves the note_users table as a ContentProvider under the noteusers and noteusers/<number>
 * paths. sUriMatcher decides whether an operation targets the whole table or a single _id, and
 * each operation uses the database from the DatabaseHelper that onCreate creates. Inserts use
 * replace, and bulk inserts loop over the rows inside one transaction. query returns a cursor over
 * the mapped columns, sorted by dataId unless the caller gives an order, and registered for
 * notifications on its uri.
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

import com.ixtavio.android.entity.NoteUserEntity;
import com.ixtavio.android.util.LogUtil;

import java.util.HashMap;

//note_user表中的字段
/*tenantId
dataId
owners
visibleto
authId*/
public class NoteUserProvider extends ContentProvider {
    private static final String TAG = "NoteUserProvider";

	/**
	 * Static, so it is built once per class load in the static initializer and shared by all
	 * instances.
	 */
	private static UriMatcher sUriMatcher;
	private static HashMap<String, String> sProjectionMap;
	/**
	 * Created in onCreate and used for every read and write, so it must exist before any other
	 * callback runs.
	 */
	private DatabaseHelper mOpenHelper;
	
	/**
	 * NOTE_USERS addresses the table and NOTE_USER_ID one row by numeric _id; any other path makes
	 * match return NO_MATCH.
	 */
	private static final int NOTE_USERS = 1;
	private static final int NOTE_USER_ID = 2;

	
	/**
	 * Used when query gets a null projection; the six names equal the keys of sProjectionMap, so
	 * each one resolves through the map.
	 */
	private static final String[] DEFAULT_PROJECTION = new String[] {
        "_id",
        "tenantId",
        "dataId",
        "owners",
        "visibleto",
        "authId"
    };
	

	
	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(NoteUserEntity.AUTHORITY, "noteusers", NOTE_USERS);
		sUriMatcher.addURI(NoteUserEntity.AUTHORITY, "noteusers/#", NOTE_USER_ID);
		
		sProjectionMap = new HashMap<String, String>();
		sProjectionMap.put("_id", "_id");
		sProjectionMap.put("tenantId", "tenantId");
		sProjectionMap.put("dataId", "dataId");
		sProjectionMap.put("owners", "owners");
		sProjectionMap.put("visibleto", "visibleto");
		sProjectionMap.put("authId", "authId");
	}
	
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// Item URIs wrap the caller's where: noteusers/3 with owners=? becomes _id=3 AND
		// (owners=?). Other paths, unknown ones included, keep the where as given, so an empty
		// where reaches delete and clears the whole table.
		if (sUriMatcher.match(uri) == NOTE_USER_ID) {
			where = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
		}
		int count = db.delete("note_users", TextUtils.isEmpty(where) ? "" : where,
				whereArgs);
		
		// Sent on the caller's uri after the delete, even when nothing was removed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String returnValue ;
		
		// Unknown URIs throw IllegalArgumentException instead of returning null.
		switch (sUriMatcher.match(uri)) {
		case NOTE_USERS:
			returnValue = "vnd.android.cursor.dir/vnd.ixtavio.noteusers";
			break;
		case NOTE_USER_ID:
			returnValue = "vnd.android.cursor.item/vnd.ixtavio.noteusers";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
			
		return returnValue;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// A failed replace yields -1, so the branch below throws. On success the method returns
		// NoteUserEntity.CONTENT_URI with the row id appended and notifies observers of that item
		// uri.
		long rowId = mOpenHelper.getWritableDatabase().replace("note_users", null, initialValues);
		Uri knowleageUri = null;

		if (rowId > 0) {
	        knowleageUri = ContentUris.withAppendedId(NoteUserEntity.CONTENT_URI, rowId);
	        getContext().getContentResolver().notifyChange(knowleageUri, null);
	    } else {
	        throw new SQLException("Failed to insert row into " + uri);
	    }
		
		return knowleageUri;
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		int count = 0;
		// A null where on the collection uri leaves update unrestricted, so every row in
		// note_users receives values.
		if (sUriMatcher.match(uri) == NOTE_USER_ID) {
			where = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
		}
		count = mOpenHelper.getWritableDatabase().update("note_users", values,where, whereArgs);
		return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("note_users");
		qb.setProjectionMap(sProjectionMap);

		switch (sUriMatcher.match(uri)) {
        case NOTE_USERS:
            break;
        case NOTE_USER_ID:
            // For noteusers/8, segment 1 is 8, and the filter _id =8 is ANDed with any selection.
            qb.appendWhere("_id =" + uri.getPathSegments().get(1));
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
		
		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
            // LOCALIZED makes the default dataId sort follow the device locale's collation.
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
            null, /* no group */
            null, /* no filter */
            orderBy
        );

		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

    /**
     * Inserts all given rows in a single transaction.
     */
    public int bulkInsert(Uri uri,ContentValues[] bulkinsertvalues){
        // A single exception from insertIndividualRecord leaves the transaction unmarked, so
        // endTransaction discards it and no count is returned; otherwise the count equals the
        // array length.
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
        // Same steps as insert plus a debug log of the row id; it throws on -1, which aborts the
        // loop in bulkInsert.
        long rowId = mOpenHelper.getWritableDatabase().replace("note_users", null, values);
        LogUtil.d(TAG, "rowId = " + rowId);
        Uri knowleageUri = null;
        if (rowId > 0) {
            knowleageUri = ContentUris.withAppendedId(NoteUserEntity.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(knowleageUri, null);
        } else {
            throw new SQLException("Failed to insert row into " + uri);
        }

        return knowleageUri;
    }

}
