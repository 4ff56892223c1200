/*
 * Provides the product table through a ContentProvider at product and product/<number>, with
 * sUriMatcher choosing between table-wide and single-row handling. Every callback works on the
 * database from the DatabaseHelper created in onCreate. Item URIs restrict delete, update and
 * query to one _id, ANDed with the caller's condition. Inserts go through replace, bulkInsert
 * wraps per-row inserts in one transaction, and insert, delete and update each send a change
 * notification that cursors returned by query can observe.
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

import com.ixtavio.android.entity.ProductEntity;
import com.ixtavio.android.util.LogUtil;

import java.util.HashMap;

public class ProductProvider extends ContentProvider {
    private static final String TAG = "ProductProvider";

	/**
	 * Static and filled once in the static block, so all provider instances share it.
	 */
	private static UriMatcher sUriMatcher;
	private static HashMap<String, String> sProjectionMap;
	/**
	 * Assigned in onCreate, which runs before any other callback, and used by every read and
	 * write.
	 */
	private DatabaseHelper mOpenHelper;
	
	/**
	 * Match codes: PRODUCT for the whole table, PRODUCT_ID for one row by numeric _id.
	 */
	private static final int PRODUCT = 1;
	private static final int PRODUCT_ID = 2;
	
	/**
	 * Returned when query gets a null projection; the 11 names are the keys of sProjectionMap.
	 */
	private static final String[] DEFAULT_PROJECTION = new String[] {
        "_id",
        "productid",
        "name",
        "standard",
        "price",
        "note",
        "createdate",
        "updatedate",
        "createuserid",
        "updateuserid",
        "issync"
    };
	
	
	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(ProductEntity.AUTHORITY, "product", PRODUCT);
		sUriMatcher.addURI(ProductEntity.AUTHORITY, "product/#", PRODUCT_ID);
		
		sProjectionMap = new HashMap<String, String>();
        sProjectionMap.put("_id", "_id");
		sProjectionMap.put("productid", "productid");
		sProjectionMap.put("name", "name");
		sProjectionMap.put("standard", "standard");
		sProjectionMap.put("price", "price");
		sProjectionMap.put("note", "note");
		sProjectionMap.put("createdate", "createdate");
		sProjectionMap.put("updatedate", "updatedate");
		sProjectionMap.put("createuserid", "createuserid");
		sProjectionMap.put("updateuserid", "updateuserid");
		sProjectionMap.put("issync", "issync");
		
	}
	
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// product/9 with where price>? becomes _id=9 AND (price>?). An unknown path is not
		// rejected here; its where is used unchanged, and an empty one deletes every product row.
		if (sUriMatcher.match(uri) == PRODUCT_ID) {
			where = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
		}
		int count = db.delete("product", TextUtils.isEmpty(where) ? "" : where,
				whereArgs);
		
		// Notifies observers of the passed uri even when the count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String returnValue ;
		
		// An unmatched uri throws IllegalArgumentException instead of returning null.
		switch (sUriMatcher.match(uri)) {
		case PRODUCT:
			returnValue = "vnd.android.cursor.dir/vnd.ixtavio.product";
			break;
		case PRODUCT_ID:
			returnValue = "vnd.android.cursor.item/vnd.ixtavio.product";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
			
		return returnValue;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// replace returns -1 on failure, which the branch below turns into SQLException.
		long rowId = mOpenHelper.getWritableDatabase().replace("product", null, initialValues);
        // Logs the row id returned by replace, including -1 before the throw.
        LogUtil.d(TAG, "productId = " + rowId);
		Uri knowleageUri = null;

		if (rowId > 0) {
	        // Row 21 gives ProductEntity.CONTENT_URI/21; the incoming uri is used only in the
	        // error message.
	        knowleageUri = ContentUris.withAppendedId(ProductEntity.CONTENT_URI, rowId);
	        getContext().getContentResolver().notifyChange(knowleageUri, null);
	    } else {
	        throw new SQLException("Failed to insert row into " + uri);
	    }
		
		return knowleageUri;
	}

	@Override
	public boolean onCreate() {
		// Only creates the helper; returning true marks the provider as loaded.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		int count = 0;
		// Same _id wrapping as delete; a null where on the collection uri updates all rows.
		if (sUriMatcher.match(uri) == PRODUCT_ID) {
			where = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
		}
		count = mOpenHelper.getWritableDatabase().update("product", values,where, whereArgs);
		// Notifies the caller's uri after the update, even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("product");
		qb.setProjectionMap(sProjectionMap);

		switch (sUriMatcher.match(uri)) {
        case PRODUCT:
            break;
        case PRODUCT_ID:
            // Segment 1 of product/9 is 9, so the filter is _id =9, which the builder ANDs with
            // the caller's selection.
            qb.appendWhere("_id =" + uri.getPathSegments().get(1));
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
		
		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
            // Defaults to createdate compared with the device locale's collation.
            orderBy = "createdate COLLATE LOCALIZED ASC";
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

		// Ties the cursor to this uri so that a notifyChange on it marks the cursor's content as
		// changed.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

    /**
     * Inserts all given rows in a single transaction.
     */
    public int bulkInsert(Uri uri,ContentValues[] bulkinsertvalues){
        // One failed row throws out of the loop before setTransactionSuccessful, so endTransaction
        // rolls the transaction back and no count is returned; otherwise the count equals the
        // array length, and an empty array returns 0.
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
        // Same replace, check and notification as insert, so each bulk row sends its own
        // notification.
        long rowId = mOpenHelper.getWritableDatabase().replace("product", null, values);
        LogUtil.d(TAG, "rowId = " + rowId);
        Uri knowleageUri = null;
        if (rowId > 0) {
            knowleageUri = ContentUris.withAppendedId(ProductEntity.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(knowleageUri, null);
        } else {
            throw new SQLException("Failed to insert row into " + uri);
        }

        return knowleageUri;
    }

}
