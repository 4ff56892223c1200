package com.ixtavio.android.entity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * A category (note, task, deal or case type), row of the "category" table. categorytype is
 * noteType, taskType, dealType or casesType; the ids "00" and "01" are the screens' "none" and
 * "new" entries.
 */
public class CategoryEntity implements BaseColumns {

	public static final String PATH = "categorys";
	public static final String AUTHORITY = "com.ixtavio.provider.CategoryProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ixtavio." + PATH;
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.ixtavio." + PATH;

	public static final String KEY_CATEGORYNAME = "categoryname";
	public static final String KEY_CATEGORYTYPE = "categorytype";
	public static final String KEY_CATEGORYCOLOR = "categorycolor";
	public static final String KEY_CATEGORYID = "categoryid";
	public static final String KEY_CREATEDAT = "createdat";
	public static final String KEY_UPDATEDAT = "updatedat";
	public static final String KEY_OWNERID = "ownerid";
	public static final String KEY_ISSYNC = "issync";

	private String categoryname = "";
	private String categorytype = "";
	private String categorycolor = "";
	private String categoryid = "";
	private String createdat = "";
	private String updatedat = "";
	private String ownerid = "";
	private String issync = "";

	public CategoryEntity() {}

	/**
	 * Reads by position in the "category" table order (name 2, type 3, color 4, id 5).
	 */
	public CategoryEntity(Cursor cursor) {
		categoryname = cursor.getString(2);
		categorytype = cursor.getString(3);
		categorycolor = cursor.getString(4);
		categoryid = cursor.getString(5);
		createdat = cursor.getString(6);
		updatedat = cursor.getString(7);
		ownerid = cursor.getString(8);
		issync = cursor.getString(9);
	}

	public String getCategoryname() {
		return categoryname;
	}

	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}

	public String getCategorytype() {
		return categorytype;
	}

	public void setCategorytype(String categorytype) {
		this.categorytype = categorytype;
	}

	public String getCategorycolor() {
		return categorycolor;
	}

	public void setCategorycolor(String categorycolor) {
		this.categorycolor = categorycolor;
	}

	public String getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public String getCreatedat() {
		return createdat;
	}

	public void setCreatedat(String createdat) {
		this.createdat = createdat;
	}

	public String getUpdatedat() {
		return updatedat;
	}

	public void setUpdatedat(String updatedat) {
		this.updatedat = updatedat;
	}

	public String getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}

	public String getIssync() {
		return issync;
	}

	public void setIssync(String issync) {
		this.issync = issync;
	}

	/**
	 * Every stored column except _id.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(KEY_CATEGORYNAME, categoryname);
		values.put(KEY_CATEGORYTYPE, categorytype);
		values.put(KEY_CATEGORYCOLOR, categorycolor);
		values.put(KEY_CATEGORYID, categoryid);
		values.put(KEY_CREATEDAT, createdat);
		values.put(KEY_UPDATEDAT, updatedat);
		values.put(KEY_OWNERID, ownerid);
		values.put(KEY_ISSYNC, issync);
		return values;
	}
}
