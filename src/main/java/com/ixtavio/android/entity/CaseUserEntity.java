package com.ixtavio.android.entity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONObject;

/**
 * Access row of a case (table "cases_users"), dataId = casesid.
 */
public class CaseUserEntity extends DataUserEntity {

	public static final String PATH = "caseusers";
	public static final String AUTHORITY = "com.ixtavio.provider.CaseUserProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ixtavio." + PATH;
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.ixtavio." + PATH;

	public CaseUserEntity() {}

	public CaseUserEntity(Cursor cursor) {
		super(cursor);
	}

	public CaseUserEntity(JSONObject jsonObj) {
		super(jsonObj);
	}
}
