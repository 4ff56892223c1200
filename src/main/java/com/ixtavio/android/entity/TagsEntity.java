/*
 * Holds a tag with its name, object type, creation and update dates and a sync flag, and converts
 * it between a Cursor row, a JSONObject and ContentValues. Six fields go through every conversion
 * under the lowercase KEY_ names, so toJSONObject output reads back through the JSON constructor.
 * tagsData exists only in memory and is reached through its accessors. The constants give the
 * provider authority, path, MIME types, column names and a default order by creation date.
 */
package com.ixtavio.android.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import org.json.JSONException;
import org.json.JSONObject;

public class TagsEntity implements BaseColumns {

	public static final String PATH = "tags";

	/**
	 * AUTHORITY is a compile-time constant, so its value is available here though it is declared
	 * further down.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ TagsEntity.AUTHORITY + "/" + TagsEntity.PATH);

	// provider唯一标识
	public static final String AUTHORITY = "com.ixtavio.provider.TagsProvider";

	// 标识集合中的一条记录。它的格式是以vnd.android.cursor.item/开头，后面再跟上provider的定义。
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixtavio.tags";

	// 标识集合中的多条记录。它的格式是以vnd.android.cursor.dir/开头
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixtavio.tags";

	// 标签id,主键
	public static final String KEY_TAGSID = "tagsid";

	// 标签名称
	public static final String KEY_TAGNAME = "tagname";

	// 对象类型
	public static final String KEY_OBJTYPE = "objtype";

	// 创建时间
	public static final String KEY_CREATEDATE = "createdate";

	// 修改时间
	public static final String KEY_UPDATEDATE = "updatedate";

	// 是否同步
	public static final String KEY_ISSYNC = "issync";

	// 按创建日期升序查询
	public static final String DEFAULT_SORT_ORDER = "createdate COLLATE LOCALIZED ASC";

	// tagsid,主键
	private String tagsid = "";

	// 标签名称
	private String tagname = "";

	// 对象类型
	private String objtype = "";

	// 创建日期时间
	private String createdate = "";

	// 修改日期时间
	private String updatedate = "";

	public String getTagsid() {
		return tagsid;
	}

	public void setTagsid(String tagsid) {
		this.tagsid = tagsid;
	}

	public String getTagname() {
		return tagname;
	}

	public void setTagname(String tagname) {
		this.tagname = tagname;
	}

	public String getObjtype() {
		return objtype;
	}

	public void setObjtype(String objtype) {
		this.objtype = objtype;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getUpdatedate() {
		return updatedate;
	}

	public void setUpdatedate(String updatedate) {
		this.updatedate = updatedate;
	}

	/**
	 * Unlike the other fields, tagsData has no empty-string default, so this returns null until
	 * setTagsData is called.
	 */
	public String getTagsData() {
		return tagsData;
	}

	public void setTagsData(String tagsData) {
		this.tagsData = tagsData;
	}

	public String getIssync() {
		return issync;
	}

	public void setIssync(String issync) {
		this.issync = issync;
	}

	// 关联用的标签数据,不写入ContentValues和JSONObject
	private String tagsData;

	// 是否同步
	private String issync = "";

	/**
	 * 默认构造函数
	 */
	public TagsEntity() {

	}

	/**
	 * 从打开的Cursor对象构造
	 * 
	 * @param c
	 */
	public TagsEntity(Cursor c) {
		// Index 0 is skipped. Columns 1 to 6 must be tagsid, tagname, objtype, createdate,
		// updatedate and issync, in that order, and tagsData stays null.
		this.tagsid = c.getString(1);
		this.tagname = c.getString(2);
		this.objtype = c.getString(3);
		this.createdate = c.getString(4);
		this.updatedate = c.getString(5);
		this.issync = c.getString(6);
	}

	/**
	 * 从JSONObject对象构造
	 * 
	 * @param jsonObj
	 */
	public TagsEntity(JSONObject jsonObj) {
		try {
			// Parsing stops at the first missing key because the exception is only printed. For
			// example, without "createdate", tagsid, tagname and objtype are set and the last
			// three fields stay empty.
			this.tagsid = jsonObj.getString("tagsid");
			this.tagname = jsonObj.getString("tagname");
			this.objtype = jsonObj.getString("objtype");
			this.createdate = jsonObj.getString("createdate");
			this.updatedate = jsonObj.getString("updatedate");
			this.issync = jsonObj.getString("issync");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将Entity对象翻译为ContentValues对象
	 * 
	 * @return ContentValues对象
	 */
	public ContentValues toContentValues() {
		// Every stored column, including the tagsid key, is put here, so the values describe the
		// whole row.
		ContentValues initialValues = new ContentValues();
		initialValues.put(TagsEntity.KEY_TAGSID, this.tagsid); // tags唯一id
		initialValues.put(TagsEntity.KEY_TAGNAME, this.tagname);
		initialValues.put(TagsEntity.KEY_OBJTYPE, this.objtype);
		initialValues.put(TagsEntity.KEY_CREATEDATE, this.createdate);
		initialValues.put(TagsEntity.KEY_UPDATEDATE, this.updatedate);
		initialValues.put(TagsEntity.KEY_ISSYNC, this.issync);
		return initialValues;
	}

	/**
	 * 将Entity对象生成JSONObject对象
	 * 
	 * @return JSONObject对象
	 */
	public JSONObject toJSONObject() {
		JSONObject jsonObj = new JSONObject();
		try {
			// These names match the ones the JSON constructor reads, so the six fields survive a
			// write and read back.
			jsonObj.put("tagsid", this.tagsid);
			jsonObj.put("tagname", this.tagname);
			jsonObj.put("objtype", this.objtype);
			jsonObj.put("createdate", this.createdate);
			jsonObj.put("updatedate", this.updatedate);
			jsonObj.put("issync", this.issync);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}
}
