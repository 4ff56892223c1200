package com.ixtavio.android.entity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONObject;

/**
 * Access row of a task (table "tasks_users"), dataId = taskid.
 */
public class AuthorityEntity extends DataUserEntity {

	public static final String PATH = "authority";
	public static final String AUTHORITY = "com.ixtavio.provider.AuthorityProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ixtavio." + PATH;
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.ixtavio." + PATH;

	public AuthorityEntity() {}

	public AuthorityEntity(Cursor cursor) {
		super(cursor);
	}

	public AuthorityEntity(JSONObject jsonObj) {
		super(jsonObj);
	}
}
