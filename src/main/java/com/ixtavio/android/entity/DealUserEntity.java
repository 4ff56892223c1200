package com.ixtavio.android.entity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONObject;

/**
 * Access row of a deal (table "deal_users"), dataId = dealid.
 */
public class DealUserEntity extends DataUserEntity {

	public static final String PATH = "dealusers";
	public static final String AUTHORITY = "com.ixtavio.provider.DealUserProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ixtavio." + PATH;
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.ixtavio." + PATH;

	public DealUserEntity() {}

	public DealUserEntity(Cursor cursor) {
		super(cursor);
	}

	public DealUserEntity(JSONObject jsonObj) {
		super(jsonObj);
	}
}
