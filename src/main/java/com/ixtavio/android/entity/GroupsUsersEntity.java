/*
 * Converts one row linking a group id to a user id, plus a creation date, between a database
 * Cursor row, a JSONObject and ContentValues for a content provider. Either constructor fills the
 * four String fields, which start as empty strings. toContentValues and toJSONObject then write
 * those fields back out under fixed names. The static constants give the provider authority, path,
 * MIME types, column names and default order that callers use when querying these rows.
 */
package com.ixtavio.android.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupsUsersEntity implements BaseColumns {

	public static final String PATH = "groupsUsers";

	/**
	 * AUTHORITY is a compile-time constant, so its value is already available here even though it
	 * is declared further down.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ GroupsUsersEntity.AUTHORITY + "/" + GroupsUsersEntity.PATH);

	// provider唯一标识
	public static final String AUTHORITY = "com.ixtavio.provider.GroupsUsersProvider";

	// 标识集合中的一条记录。它的格式是以vnd.android.cursor.item/开头，后面再跟上provider的定义。
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixtavio.groupsUsers";

	// 标识集合中的多条记录。它的格式是以vnd.android.cursor.dir/开头
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixtavio.groupsUsers";

	// groupsUsers id 主键
	public static final String KEY_GROUPUSERSID = "groupUsersId";

	// 分组id,外键
	public static final String KEY_GROUPID = "groupId";

	// 用户id,外键
	public static final String KEY_USERID = "userId";

	// 创建时间
	public static final String KEY_CREATEDATE = "createDate";

	// 按创建日期升序查询
	public static final String DEFAULT_SORT_ORDER = "createDate COLLATE LOCALIZED ASC";

	public String getGroupUsersId() {
		return groupUsersId;
	}

	public void setGroupUsersId(String groupUsersId) {
		this.groupUsersId = groupUsersId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	// groupUsersId主键
	private String groupUsersId = "";

	// 分组id,外键
	private String groupId = "";

	// 用户id,外键
	private String userId = "";

	// 创建时间
	private String createDate = "";

	/**
	 * 默认构造函数
	 */
	public GroupsUsersEntity() {

	}

	/**
	 * 从打开的Cursor对象构造
	 * 
	 * @param c
	 */
	public GroupsUsersEntity(Cursor c) {
		// Index 0 is never read. The query's projection must put the id at 1, userId at 2 and
		// groupId at 3, which is not the order of the KEY_ constants above.
		this.groupUsersId = c.getString(1);
		this.userId = c.getString(2);
		this.groupId = c.getString(3);
		this.createDate = c.getString(4);
	}

	/**
	 * 从JSONObject对象构造
	 * 
	 * @param jsonObj
	 */
	public GroupsUsersEntity(JSONObject jsonObj) {
		try {
			// getString throws at the first missing key, and the catch only prints it, so parsing
			// stops there. For example, without "userid" the id and groupId are set while userId
			// and createDate stay "". The keys read here are all lowercase and must match exactly.
			this.groupUsersId = jsonObj.getString("groupusersid");
			this.groupId = jsonObj.getString("groupid");
			this.userId = jsonObj.getString("userid");
			this.createDate = jsonObj.getString("createdate");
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
		initialValues.put(GroupsUsersEntity.KEY_GROUPUSERSID, this.groupUsersId); // GroupsUsers唯一id
		initialValues.put(GroupsUsersEntity.KEY_GROUPID, this.groupId);
		initialValues.put(GroupsUsersEntity.KEY_USERID, this.userId);
		initialValues.put(GroupsUsersEntity.KEY_CREATEDATE, this.createDate);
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
			// Names are written in the camelCase spelling of the KEY_ constants.
			jsonObj.put("groupUsersId", this.groupUsersId);
			jsonObj.put("groupId", this.groupId);
			jsonObj.put("userId", this.userId);
			jsonObj.put("createDate", this.createDate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}
}
