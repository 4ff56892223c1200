package com.ixtavio.android.entity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/**
 * A company: the same "party" row as ContactEntity (partytype "company"), served under its own
 * provider so that company screens resolve by the companys MIME types.
 */
public class CompanyEntity extends ContactEntity {

	public static final String PATH = "companys";
	public static final String AUTHORITY = "com.ixtavio.provider.CompanyProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ixtavio." + PATH;
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.ixtavio." + PATH;

	public CompanyEntity() {}

	public CompanyEntity(Cursor cursor) {
		super(cursor);
	}
}
