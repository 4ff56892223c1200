package com.ixtavio.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

/**
 * For tests, a provider of the phone's own (the address book, the gallery), which Robolectric
 * lacks: each URI path is answered from an in-memory table of that name ("/data/phones").
 * Robolectric.setupContentProvider(PhoneProvider.class, authority), then add rows.
 */
public class PhoneProvider extends ContentProvider {

	private final SQLiteDatabase db = SQLiteDatabase.create(null);

	/** Adds a row (column, value pairs) to the table of path, made with those columns if new. */
	public PhoneProvider add(String path, String... pairs) {
		StringBuilder columns = new StringBuilder();
		ContentValues row = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			columns.append(i == 0 ? "" : ",").append(pairs[i]);
			row.put(pairs[i], pairs[i + 1]);
		}
		db.execSQL("create table if not exists [" + path + "] (" + columns + ")");
		db.insert("[" + path + "]", null, row);
		return this;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		try {
			return db.query("[" + uri.getPath() + "]", projection, selection, args, null, null, order);
		} catch (SQLiteException e) {
			// no rows under that path
			return new MatrixCursor(projection == null ? new String[0] : projection);
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
