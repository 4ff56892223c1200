/*
 * Pairs a detail id with an integer request code and converts the pair between a Cursor row, a
 * JSONObject and ContentValues. The JSON names and the ContentValues keys are both the lowercase
 * KEY_ strings, so toJSONObject output can be parsed back by the JSON constructor. The constants
 * give the provider authority, path and MIME types.
 */
package com.ixtavio.android.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import org.json.JSONException;
import org.json.JSONObject;

public class RemindEntity implements BaseColumns {

	public static final String PATH = "remind";

	/**
	 * AUTHORITY is a compile-time constant, so its value is set here even though it is declared
	 * below.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ RemindEntity.AUTHORITY + "/" + RemindEntity.PATH);

	// provider唯一标识
	public static final String AUTHORITY = "com.ixtavio.provider.RemindProvider";

	// 标识集合中的一条记录。它的格式是以vnd.android.cursor.item/开头，后面再跟上provider的定义。
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixtavio.remind";

	// 标识集合中的多条记录。它的格式是以vnd.android.cursor.dir/开头
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixtavio.remind";

	// 详情页id 主键
	public static final String KEY_DETAILID = "detailid";

	// 请求码
	public static final String KEY_REQUESTCODE = "requestcode";

	// detailid主键
	private String detailId = "";

	// 请求码
	private int requestCode = 0;

	public String getDetailId() {
		return detailId;
	}

	public void setDetailId(String detailId) {
		this.detailId = detailId;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	/**
	 * 默认构造函数
	 */
	public RemindEntity() {

	}

	/**
	 * 从打开的Cursor对象构造
	 * 
	 * @param c
	 */
	public RemindEntity(Cursor c) {
		// Column 0 is not read. The detail id must be at index 1 and the request code at index 2,
		// where it is read as an int.
		this.detailId = c.getString(1);
		this.requestCode = c.getInt(2);
	}

	/**
	 * 从JSONObject对象构造
	 * 
	 * @param jsonObj
	 */
	public RemindEntity(JSONObject jsonObj) {
		try {
			this.detailId = jsonObj.getString("detailid");
			// If "requestcode" is missing or not numeric, the exception is only printed and
			// requestCode stays 0, while detailId has already been assigned.
			this.requestCode = jsonObj.getInt("requestcode");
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
		ContentValues initialValues = new ContentValues();
		initialValues.put(RemindEntity.KEY_DETAILID, this.detailId); // detailid主键
		initialValues.put(RemindEntity.KEY_REQUESTCODE, this.requestCode);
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
			jsonObj.put("detailid", this.detailId);
			jsonObj.put("requestcode", this.requestCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}
}
