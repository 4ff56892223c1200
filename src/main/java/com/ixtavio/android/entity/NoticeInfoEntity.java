package com.ixtavio.android.entity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * A notice for one receiver, row of the "notice_info" table served by NoticeInfoProvider. status is
 * UNREAD or READ; dataId is the note, comment, task comment or task the notice is about.
 */
public class NoticeInfoEntity implements BaseColumns {

	public static final String PATH = "noticeInfo";
	public static final String AUTHORITY = "com.ixtavio.provider.NoticeInfoProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ixtavio." + PATH;
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.ixtavio." + PATH;

	public static final String KEY_NOTICEINFOID = "noticeInfoId";
	public static final String KEY_TITLE = "title";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_DATAID = "dataId";
	public static final String KEY_NOTICETYPE = "noticeType";
	public static final String KEY_SENDUSERID = "sendUserId";
	public static final String KEY_RECEIVEUSERID = "receiveUserId";
	public static final String KEY_STATUS = "status";
	public static final String KEY_CREATETIME = "createTime";
	public static final String KEY_CREATEUSERID = "createUserId";
	public static final String KEY_UPDATETIME = "updateTime";
	public static final String KEY_UPDATEUSERID = "updateUserId";

	private String noticeInfoId = "";
	private String title = "";
	private String content = "";
	private String dataId = "";
	private String noticeType = "";
	private String sendUserId = "";
	private String receiveUserId = "";
	private String status = "";
	private String createTime = "";
	private String createUserId = "";
	private String updateTime = "";
	private String updateUserId = "";

	public NoticeInfoEntity() {}

	/**
	 * Reads by position in NoticeInfoProvider's column order.
	 */
	public NoticeInfoEntity(Cursor cursor) {
		noticeInfoId = cursor.getString(1);
		title = cursor.getString(2);
		content = cursor.getString(3);
		dataId = cursor.getString(4);
		noticeType = cursor.getString(5);
		sendUserId = cursor.getString(6);
		receiveUserId = cursor.getString(7);
		status = cursor.getString(8);
		createTime = cursor.getString(9);
		createUserId = cursor.getString(10);
		updateTime = cursor.getString(11);
		updateUserId = cursor.getString(12);
	}

	public String getNoticeInfoId() {
		return noticeInfoId;
	}

	public void setNoticeInfoId(String noticeInfoId) {
		this.noticeInfoId = noticeInfoId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(String noticeType) {
		this.noticeType = noticeType;
	}

	public String getSendUserId() {
		return sendUserId;
	}

	public void setSendUserId(String sendUserId) {
		this.sendUserId = sendUserId;
	}

	public String getReceiveUserId() {
		return receiveUserId;
	}

	public void setReceiveUserId(String receiveUserId) {
		this.receiveUserId = receiveUserId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getUpdateUserId() {
		return updateUserId;
	}

	public void setUpdateUserId(String updateUserId) {
		this.updateUserId = updateUserId;
	}

	/**
	 * Every stored column except _id.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(KEY_NOTICEINFOID, noticeInfoId);
		values.put(KEY_TITLE, title);
		values.put(KEY_CONTENT, content);
		values.put(KEY_DATAID, dataId);
		values.put(KEY_NOTICETYPE, noticeType);
		values.put(KEY_SENDUSERID, sendUserId);
		values.put(KEY_RECEIVEUSERID, receiveUserId);
		values.put(KEY_STATUS, status);
		values.put(KEY_CREATETIME, createTime);
		values.put(KEY_CREATEUSERID, createUserId);
		values.put(KEY_UPDATETIME, updateTime);
		values.put(KEY_UPDATEUSERID, updateUserId);
		return values;
	}
}
