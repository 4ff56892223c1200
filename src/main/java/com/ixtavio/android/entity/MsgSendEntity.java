/*
 * Holds one message-send record of eleven String fields: its id, the send source id and type, the
 * receiver id, name and type, creation and update times, creator id, send status and a sync flag.
 * A Cursor row or a JSONObject fills the fields. toContentValues and toJSONObject emit them under
 * the KEY_ constant names, so JSON written here uses the same names the JSON constructor reads.
 * The static constants describe the provider authority, path, MIME types and default order for
 * queries on these rows.
 */
package com.ixtavio.android.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgSendEntity implements BaseColumns {

	public static final String PATH = "msgSend";

	/**
	 * AUTHORITY is a compile-time constant, so its value is available here although it is declared
	 * below.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ MsgSendEntity.AUTHORITY + "/" + MsgSendEntity.PATH);

	// provider唯一标识
	public static final String AUTHORITY = "com.ixtavio.provider.MsgSendProvider";

	// 标识集合中的一条记录。它的格式是以vnd.android.cursor.item/开头，后面再跟上provider的定义。
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixtavio.msgSend";

	// 标识集合中的多条记录。它的格式是以vnd.android.cursor.dir/开头
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixtavio.msgSend";

	// 消息发送id 主键
	public static final String KEY_MSGSENDID = "msgSendId";

	// 发送源id
	public static final String KEY_SENDSOURCEID = "sendSourceId";

	// 发送源类型
	public static final String KEY_SENDSOURCETYPE = "sendSourceType";

	// 接收者id
	public static final String KEY_RECEIVERID = "receiverId";

	// 接收者名称
	public static final String KEY_RECEIVERNAME = "receiverName";

	// 接收者类型
	public static final String KEY_RECEIVERTYPE = "receiverType";

	// 创建时间
	public static final String KEY_CREATETIME = "createTime";

	// 修改时间
	public static final String KEY_UPDATETIME = "updateTime";

	// 创建者id
	public static final String KEY_CREATERID = "createrId";

	// 发送状态
	public static final String KEY_SENDSTATUS = "sendStatus";

	// 是否已经同步
	public static final String KEY_ISSYNC = "issync";

	// 按创建时间升序查询
	public static final String DEFAULT_SORT_ORDER = "createTime COLLATE LOCALIZED ASC";

	// msgSendId主键
	private String msgSendId = "";

	// 发送源id
	private String sendSourceId = "";

	// 发送源类型
	private String sendSourceType = "";

	// 接收者id
	private String receiverId = "";

	// 接收者名称
	private String receiverName = "";

	// 接收者类型
	private String receiverType = "";

	// 创建时间
	private String createTime = "";

	// 修改时间
	private String updateTime = "";

	// 创建者id
	private String createrId = "";

	// 发送状态
	private String sendStatus = "";

	// 是否已经同步
	private String issync = "";

	/**
	 * The accessors do no checking. A null passed to a setter replaces the empty-string default
	 * and is carried unchanged into toContentValues and toJSONObject.
	 */
	public String getMsgSendId() {
		return msgSendId;
	}

	public void setMsgSendId(String msgSendId) {
		this.msgSendId = msgSendId;
	}

	public String getSendSourceId() {
		return sendSourceId;
	}

	public void setSendSourceId(String sendSourceId) {
		this.sendSourceId = sendSourceId;
	}

	public String getSendSourceType() {
		return sendSourceType;
	}

	public void setSendSourceType(String sendSourceType) {
		this.sendSourceType = sendSourceType;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getReceiverType() {
		return receiverType;
	}

	public void setReceiverType(String receiverType) {
		this.receiverType = receiverType;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getCreaterId() {
		return createrId;
	}

	public void setCreaterId(String createrId) {
		this.createrId = createrId;
	}

	public String getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(String sendStatus) {
		this.sendStatus = sendStatus;
	}

	public String getIssync() {
		return issync;
	}

	public void setIssync(String issync) {
		this.issync = issync;
	}

	/**
	 * 默认构造函数
	 */
	public MsgSendEntity() {

	}

	/**
	 * 从打开的Cursor对象构造
	 * 
	 * @param c
	 */
	public MsgSendEntity(Cursor c) {
		// Index 0 is skipped, and columns 1 to 11 are read in field declaration order. The
		// projection must list the columns in exactly that order, or values land silently in the
		// wrong fields.
		this.msgSendId = c.getString(1);
		this.sendSourceId = c.getString(2);
		this.sendSourceType = c.getString(3);
		this.receiverId = c.getString(4);
		this.receiverName = c.getString(5);
		this.receiverType = c.getString(6);
		this.createTime = c.getString(7);
		this.updateTime = c.getString(8);
		this.createrId = c.getString(9);
		this.sendStatus = c.getString(10);
		this.issync = c.getString(11);
	}

	/**
	 * 从JSONObject对象构造
	 * 
	 * @param jsonObj
	 */
	public MsgSendEntity(JSONObject jsonObj) {
		try {
			// Each key equals its KEY_ constant, and getString turns a non-string value such as 3
			// into "3". A missing key throws, and the catch only prints it, so if "receiverName"
			// is absent the first four fields are set and the other seven keep their empty
			// defaults.
			this.msgSendId = jsonObj.getString("msgSendId");
			this.sendSourceId = jsonObj.getString("sendSourceId");
			this.sendSourceType = jsonObj.getString("sendSourceType");
			this.receiverId = jsonObj.getString("receiverId");
			this.receiverName = jsonObj.getString("receiverName");
			this.receiverType = jsonObj.getString("receiverType");
			this.createTime = jsonObj.getString("createTime");
			this.updateTime = jsonObj.getString("updateTime");
			this.createrId = jsonObj.getString("createrId");
			this.sendStatus = jsonObj.getString("sendStatus");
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
		// Every field, including msgSendId, is put under its KEY_ constant, so the result covers
		// all eleven columns. Fields such as sendStatus and issync go in as Strings.
		ContentValues initialValues = new ContentValues();
		initialValues.put(MsgSendEntity.KEY_MSGSENDID, this.msgSendId); // msgSendId主键
		initialValues.put(MsgSendEntity.KEY_SENDSOURCEID, this.sendSourceId);
		initialValues.put(MsgSendEntity.KEY_SENDSOURCETYPE, this.sendSourceType);
		initialValues.put(MsgSendEntity.KEY_RECEIVERID, this.receiverId);
		initialValues.put(MsgSendEntity.KEY_RECEIVERNAME, this.receiverName);
		initialValues.put(MsgSendEntity.KEY_RECEIVERTYPE, this.receiverType);
		initialValues.put(MsgSendEntity.KEY_CREATETIME, this.createTime);
		initialValues.put(MsgSendEntity.KEY_UPDATETIME, this.updateTime);
		initialValues.put(MsgSendEntity.KEY_CREATERID, this.createrId);
		initialValues.put(MsgSendEntity.KEY_SENDSTATUS, this.sendStatus);
		// issync is written as stored, so an entity made by the default constructor writes an
		// empty string here.
		initialValues.put(MsgSendEntity.KEY_ISSYNC, this.issync);
		return initialValues;
	}

	/**
	 * 将Entity对象生成JSONObject对象
	 * 
	 * @return JSONObject对象
	 */
	public JSONObject toJSONObject() {
		// Putting a null value removes the name from a JSONObject, so a field set to null through
		// its setter is left out of the output rather than written as null.
		JSONObject jsonObj = new JSONObject();
		try {
			// Using the KEY_ constants as names lets the JSON constructor read this output back.
			jsonObj.put(MsgSendEntity.KEY_MSGSENDID, this.msgSendId);
			jsonObj.put(MsgSendEntity.KEY_SENDSOURCEID, this.sendSourceId);
			jsonObj.put(MsgSendEntity.KEY_SENDSOURCETYPE, this.sendSourceType);
			jsonObj.put(MsgSendEntity.KEY_RECEIVERID, this.receiverId);
			jsonObj.put(MsgSendEntity.KEY_RECEIVERNAME, this.receiverName);
			jsonObj.put(MsgSendEntity.KEY_RECEIVERTYPE, this.receiverType);
			jsonObj.put(MsgSendEntity.KEY_CREATETIME, this.createTime);
			jsonObj.put(MsgSendEntity.KEY_UPDATETIME, this.updateTime);
			jsonObj.put(MsgSendEntity.KEY_CREATERID, this.createrId);
			jsonObj.put(MsgSendEntity.KEY_SENDSTATUS, this.sendStatus);
			jsonObj.put(MsgSendEntity.KEY_ISSYNC, this.issync);
		} catch (JSONException e) {
			// put throws only for a null name or a non-finite number. Neither can occur with these
			// constant names and String values.
			e.printStackTrace();
		}
		return jsonObj;
	}
}
