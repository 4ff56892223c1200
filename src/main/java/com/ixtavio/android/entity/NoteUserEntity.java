package com.ixtavio.android.entity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONObject;

/**
 * Access row of a note (table "note_users"), dataId = noteid.
 */
public class NoteUserEntity extends DataUserEntity {

	public static final String PATH = "noteusers";
	public static final String AUTHORITY = "com.ixtavio.provider.NoteUserProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ixtavio." + PATH;
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.ixtavio." + PATH;

	public NoteUserEntity() {}

	public NoteUserEntity(Cursor cursor) {
		super(cursor);
	}

	public NoteUserEntity(JSONObject jsonObj) {
		super(jsonObj);
	}
}
