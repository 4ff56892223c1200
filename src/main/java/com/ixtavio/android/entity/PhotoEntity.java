package com.ixtavio.android.entity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * A contact or company picture, row of the "photo" table: content is the Base64 image, name the
 * party's partyface ("<partyid>.zy").
 */
public class PhotoEntity implements BaseColumns {

	public static final String PATH = "photos";
	public static final String AUTHORITY = "com.ixtavio.provider.PhotoProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ixtavio." + PATH;
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.ixtavio." + PATH;

	public static final String KEY_PARTYID = "partyid";
	public static final String KEY_NAME = "name";
	public static final String KEY_PHOTOUPDATEDATE = "photoUpdateDate";
	public static final String KEY_CONTENT = "content";

	private String partyId = "";
	private String name = "";
	private String photoUpdateDate = "";
	private String content = "";

	public PhotoEntity() {}

	/**
	 * Reads by position in the "photo" table order (content 4).
	 */
	public PhotoEntity(Cursor cursor) {
		partyId = cursor.getString(1);
		name = cursor.getString(2);
		photoUpdateDate = cursor.getString(3);
		content = cursor.getString(4);
	}

	public String getPartyId() {
		return partyId;
	}

	public void setPartyId(String partyId) {
		this.partyId = partyId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhotoUpdateDate() {
		return photoUpdateDate;
	}

	public void setPhotoUpdateDate(String photoUpdateDate) {
		this.photoUpdateDate = photoUpdateDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Every stored column except _id.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(KEY_PARTYID, partyId);
		values.put(KEY_NAME, name);
		values.put(KEY_PHOTOUPDATEDATE, photoUpdateDate);
		values.put(KEY_CONTENT, content);
		return values;
	}
}
