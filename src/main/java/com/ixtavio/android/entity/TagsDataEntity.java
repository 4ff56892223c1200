/*
 * Represents a record that ties a tag name to an object id and object type, keyed by a tagsdataid
 * string, and moves it between a Cursor row, a JSONObject and ContentValues. toJSONObject writes
 * the same lowercase names the JSON constructor reads, so its output can be parsed back. The
 * constants supply the provider authority, path, MIME types and column names. They also give a
 * default order that compares tagsdataid as text under the localized collation rather than as a
 * number.
 */
package com.ixtavio.android.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import org.json.JSONException;
import org.json.JSONObject;

public class TagsDataEntity implements BaseColumns {

	public static final String PATH = "tagsdata";

	/**
	 * AUTHORITY is a compile-time constant, so it already holds its value here despite being
	 * declared below.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ TagsDataEntity.AUTHORITY + "/" + TagsDataEntity.PATH);

	// provider唯一标识
	public static final String AUTHORITY = "com.ixtavio.provider.TagsDataProvider";

	// 标识集合中的一条记录。它的格式是以vnd.android.cursor.item/开头，后面再跟上provider的定义。
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixtavio.tagsdata";

	// 标识集合中的多条记录。它的格式是以vnd.android.cursor.dir/开头
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixtavio.tagsdata";

	// 标签data id,主键
	public static final String KEY_TAGSDATAID = "tagsdataid";

	// 标签名称
	public static final String KEY_TAGNAME = "tagname";

	// 对象id
	public static final String KEY_OBJID = "objid";

	// 对象类型
	public static final String KEY_OBJTYPE = "objtype";

	// 按tagsdataid升序查询
	public static final String DEFAULT_SORT_ORDER = "tagsdataid COLLATE LOCALIZED ASC";

	public String getTagsdataid() {
		return tagsdataid;
	}

	public void setTagsdataid(String tagsdataid) {
		this.tagsdataid = tagsdataid;
	}

	public String getTagname() {
		return tagname;
	}

	public void setTagname(String tagname) {
		this.tagname = tagname;
	}

	public String getObjid() {
		return objid;
	}

	public void setObjid(String objid) {
		this.objid = objid;
	}

	public String getObjtype() {
		return objtype;
	}

	public void setObjtype(String objtype) {
		this.objtype = objtype;
	}

	// TagsDataEntity id,主键
	private String tagsdataid = "";

	// 标签名称
	private String tagname = "";

	// 对象id
	private String objid = "";

	// 对象类型
	private String objtype = "";

	/**
	 * 默认构造函数
	 */
	public TagsDataEntity() {

	}

	/**
	 * 从打开的Cursor对象构造
	 * 
	 * @param c
	 */
	public TagsDataEntity(Cursor c) {
		// Index 0 is skipped. The projection must give tagsdataid, tagname, objid and objtype at
		// indices 1 to 4, in this order.
		this.tagsdataid = c.getString(1);
		this.tagname = c.getString(2);
		this.objid = c.getString(3);
		this.objtype = c.getString(4);
	}

	/**
	 * 从JSONObject对象构造
	 * 
	 * @param jsonObj
	 */
	public TagsDataEntity(JSONObject jsonObj) {
		try {
			// A missing key makes getString throw, and the catch only prints it. For example, with
			// no "objid" the id and tag name are set while objid and objtype stay empty.
			this.tagsdataid = jsonObj.getString("tagsdataid");
			this.tagname = jsonObj.getString("tagname");
			this.objid = jsonObj.getString("objid");
			this.objtype = jsonObj.getString("objtype");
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
		// All four fields, including the id, are written under their KEY_ column names.
		ContentValues initialValues = new ContentValues();
		initialValues.put(TagsDataEntity.KEY_TAGSDATAID, this.tagsdataid); // TagsData唯一id
		initialValues.put(TagsDataEntity.KEY_TAGNAME, this.tagname);
		initialValues.put(TagsDataEntity.KEY_OBJID, this.objid);
		initialValues.put(TagsDataEntity.KEY_OBJTYPE, this.objtype);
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
			jsonObj.put("tagsdataid", this.tagsdataid);
			jsonObj.put("tagname", this.tagname);
			jsonObj.put("objid", this.objid);
			jsonObj.put("objtype", this.objtype);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}
}
