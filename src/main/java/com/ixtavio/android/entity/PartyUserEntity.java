package com.ixtavio.android.entity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONObject;

/**
 * Access row of a contact or company (table "party_users"), dataId = partyid.
 */
public class PartyUserEntity extends DataUserEntity {

	public static final String PATH = "partyusers";
	public static final String AUTHORITY = "com.ixtavio.provider.PartyUserProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ixtavio." + PATH;
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.ixtavio." + PATH;

	public PartyUserEntity() {}

	public PartyUserEntity(Cursor cursor) {
		super(cursor);
	}

	public PartyUserEntity(JSONObject jsonObj) {
		super(jsonObj);
	}
}
