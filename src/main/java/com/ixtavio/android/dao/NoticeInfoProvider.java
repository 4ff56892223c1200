/*
 * Exposes the notice_info table as a ContentProvider, addressed by the noticeInfo collection path
 * or noticeInfo/<number> for a single row. sUriMatcher classifies each uri, and the item case adds
 * an _id condition ahead of the caller's selection in delete, update and query. All methods share
 * the database from the DatabaseHelper built in onCreate. Single inserts and bulk inserts both go
 * through replace and notify the item uri of each new row. Queries default to ascending createTime
 * and watch their uri for changes.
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

import com.ixtavio.android.entity.NoticeInfoEntity;
import com.ixtavio.android.util.LogUtil;

import java.util.HashMap;

public class NoticeInfoProvider extends ContentProvider {
    private static final String TAG = "NoticeInfoProvider";

	/**
	 * Built once in the static block; a path must be noticeInfo or noticeInfo followed by one
	 * numeric segment to match.
	 */
	private static UriMatcher sUriMatcher;
	private static HashMap<String, String> sProjectionMap;
	/**
	 * Assigned in onCreate before the platform routes any query or write, and shared by all
	 * methods.
	 */
	private DatabaseHelper mOpenHelper;
	
	/**
	 * Match codes: NOTICES for the table as a whole, NOTICE_ID for one row by _id.
	 */
	private static final int NOTICES = 1;
	private static final int NOTICE_ID = 2;

	
	/**
	 * Columns returned when query receives a null projection; the 13 names match the keys of
	 * sProjectionMap.
	 */
	private static final String[] DEFAULT_PROJECTION = new String[] {
        "_id",
        "noticeInfoId",
        "title",
        "content",
        "dataId",
        "noticeType",
        "sendUserId",
        "receiveUserId",
        "status",
        "createTime",
        "createUserId",
        "updateTime",
        "updateUserId"
    };
	
	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(NoticeInfoEntity.AUTHORITY, "noticeInfo", NOTICES);
		sUriMatcher.addURI(NoticeInfoEntity.AUTHORITY, "noticeInfo/#", NOTICE_ID);
		
		// Every entry maps a name to itself, so callers use real column names, and
		// SQLiteQueryBuilder resolves each requested column through this map.
		sProjectionMap = new HashMap<String, String>();
		sProjectionMap.put("_id", "_id");
		sProjectionMap.put("noticeInfoId", "noticeInfoId");
		sProjectionMap.put("title", "title");
		sProjectionMap.put("content", "content");
		sProjectionMap.put("dataId", "dataId");
		sProjectionMap.put("noticeType", "noticeType");
		sProjectionMap.put("sendUserId", "sendUserId");
		sProjectionMap.put("receiveUserId", "receiveUserId");
		sProjectionMap.put("status", "status");
		sProjectionMap.put("createTime", "createTime");
		sProjectionMap.put("createUserId", "createUserId");
		sProjectionMap.put("updateTime", "updateTime");
		sProjectionMap.put("updateUserId", "updateUserId");
	}
	
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		if (sUriMatcher.match(uri) == NOTICE_ID) {
			// parseId reads the last path segment, so noticeInfo/12 gives _id=12, and a caller
			// where status=? turns the clause into _id=12 AND (status=?).
			String idWhere = "_id=" + ContentUris.parseId(uri);
			where = TextUtils.isEmpty(where) ? idWhere : idWhere + " AND (" + where + ")";
		}
		// On the collection uri, a null or empty where deletes every notice. The notification goes
		// to the uri passed in, even when nothing was removed.
		int count = db.delete("notice_info", TextUtils.isEmpty(where) ? "" : where,
				whereArgs);
		
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String returnValue ;
		
		// Unmatched URIs throw IllegalArgumentException rather than returning null.
		switch (sUriMatcher.match(uri)) {
		case NOTICES:
			returnValue = "vnd.android.cursor.dir/vnd.ixtavio.noticeInfo";
			break;
		case NOTICE_ID:
			returnValue = "vnd.android.cursor.item/vnd.ixtavio.noticeInfo";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
			
		return returnValue;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// replace returns -1 on failure, which becomes SQLException; on success the returned uri
		// is NoticeInfoEntity.CONTENT_URI plus the row id, e.g. row 4 gives CONTENT_URI/4, and
		// observers of it are notified.
		long rowId = mOpenHelper.getWritableDatabase().replace("notice_info", null, initialValues);
		Uri knowleageUri = null;

		if (rowId > 0) {
	        knowleageUri = ContentUris.withAppendedId(NoticeInfoEntity.CONTENT_URI, rowId);
	        getContext().getContentResolver().notifyChange(knowleageUri, null);
	    } else {
	        throw new SQLException("Failed to insert row into " + uri);
	    }
		
		return knowleageUri;
	}

	@Override
	public boolean onCreate() {
		// Only constructs the helper; returning true tells the platform the provider loaded.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		int count = 0;
		// Same _id wrapping as delete. On the collection uri a null where updates every row, and
		// the result is the number of rows changed.
		if (sUriMatcher.match(uri) == NOTICE_ID) {
			where = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
		}
		count = mOpenHelper.getWritableDatabase().update("notice_info", values,where, whereArgs);
		return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("notice_info");
		qb.setProjectionMap(sProjectionMap);

		switch (sUriMatcher.match(uri)) {
        case NOTICES:
            break;
        case NOTICE_ID:
            // Segment 1 of noticeInfo/12 is 12, giving _id =12, which the builder ANDs with the
            // caller's selection.
            qb.appendWhere("_id =" + uri.getPathSegments().get(1));
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
		
		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
            // The default order sorts createTime text with the device locale's collation.
            orderBy = "createTime COLLATE LOCALIZED ASC";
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

		// Lets a notifyChange on this uri mark the cursor's content as changed.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

    /**
     * Inserts all given rows in a single transaction.
     */
    public int bulkInsert(Uri uri,ContentValues[] bulkinsertvalues){
        // Rows are inserted in array order. An exception from any row skips
        // setTransactionSuccessful, so endTransaction rolls the transaction back and the exception
        // reaches the caller; on success the count equals the array length, and an empty array
        // returns 0.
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
        // Repeats insert's steps and also logs the row id; each row sends its own notification.
        long rowId = mOpenHelper.getWritableDatabase().replace("notice_info", null, values);
        LogUtil.d(TAG, "rowId = " + rowId);
        Uri knowleageUri = null;
        if (rowId > 0) {
            knowleageUri = ContentUris.withAppendedId(NoticeInfoEntity.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(knowleageUri, null);
        } else {
            throw new SQLException("Failed to insert row into " + uri);
        }

        return knowleageUri;
    }

}
