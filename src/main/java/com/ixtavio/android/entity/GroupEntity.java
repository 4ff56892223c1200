package com.ixtavio.android.entity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * A user group, row of the "groups" table.
 */
public class GroupEntity implements BaseColumns {

	public static final String PATH = "groups";
	public static final String AUTHORITY = "com.ixtavio.provider.GroupProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ixtavio." + PATH;
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.ixtavio." + PATH;

	public static final String KEY_NAME = "name";
	public static final String KEY_GROUPID = "groupid";

	private String name = "";
	private String groupid = "";

	public GroupEntity() {}

	/**
	 * Reads by position in the "groups" table order (name 1, groupid 2).
	 */
	public GroupEntity(Cursor cursor) {
		name = cursor.getString(1);
		groupid = cursor.getString(2);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	/**
	 * Every stored column except _id.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, name);
		values.put(KEY_GROUPID, groupid);
		return values;
	}
}
