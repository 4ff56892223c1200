package com.ixtavio.android.entity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * A task (plan), row of the "tasks" table. The Jackson names subjectName, subjectType and
 * createUserId come from the getters; the columns are subjectname, subjecttype and createuserid.
 */
public class TaskEntity implements BaseColumns {

	public static final String PATH = "plans";
	public static final String AUTHORITY = "com.ixtavio.provider.PlanProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ixtavio." + PATH;
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.ixtavio." + PATH;

	public static final String KEY_BODY = "body";
	public static final String KEY_SUBJECTID = "subjectid";
	public static final String KEY_SUBJECTTYPE = "subjecttype";
	public static final String KEY_SUBJECTNAME = "subjectname";
	public static final String KEY_TASKTYPEID = "tasktypeid";
	public static final String KEY_TASKTYPE = "tasktype";
	public static final String KEY_CREATEDAT = "createdat";
	public static final String KEY_DUEAT = "dueat";
	public static final String KEY_OWNERID = "ownerid";
	public static final String KEY_OWNERNAME = "ownername";
	public static final String KEY_STATUS = "status";
	public static final String KEY_UPDATEDAT = "updatedat";
	public static final String KEY_FINISHAT = "finishat";
	public static final String KEY_CREATEUSERID = "createuserid";
	public static final String KEY_VISIBLETO = "visibleto";
	public static final String KEY_TASKID = "taskid";
	public static final String KEY_COMMENTCOUNT = "commentcount";
	public static final String KEY_ALERTAT = "alertat";
	public static final String KEY_ISSYNC = "issync";

	private String body = "";
	private String subjectid = "";
	private String subjectType = "";
	private String subjectName = "";
	private String tasktypeid = "";
	private String tasktype = "";
	private String createdat = "";
	private String dueat = "";
	private String ownerid = "";
	private String ownername = "";
	/**
	 * "unfinish" or "finish".
	 */
	private String status = "";
	private String updatedat = "";
	private String finishat = "";
	private String createUserId = "";
	private String visibleto = "";
	private String taskid = "";
	private int commentcount;
	/**
	 * JSON {time, frequency, athead} of the reminder, "" when none.
	 */
	private String alertat = "";
	private String issync = "";
	/**
	 * Not stored: the task's tasks_users rows as a JSON string to and from the server; null
	 * unless the sync sets it.
	 */
	private String taskUserAdd;

	public TaskEntity() {}

	/**
	 * Reads by position in the "tasks" table order; screens read the same positions directly
	 * (taskid 18, commentcount 19, alertat 20, issync 21). Columns 16 and 17 are spare.
	 */
	public TaskEntity(Cursor cursor) {
		body = cursor.getString(1);
		subjectid = cursor.getString(2);
		subjectType = cursor.getString(3);
		subjectName = cursor.getString(4);
		tasktypeid = cursor.getString(5);
		tasktype = cursor.getString(6);
		createdat = cursor.getString(7);
		dueat = cursor.getString(8);
		ownerid = cursor.getString(9);
		ownername = cursor.getString(10);
		status = cursor.getString(11);
		updatedat = cursor.getString(12);
		finishat = cursor.getString(13);
		createUserId = cursor.getString(14);
		visibleto = cursor.getString(15);
		taskid = cursor.getString(18);
		commentcount = cursor.getInt(19);
		alertat = cursor.getString(20);
		issync = cursor.getString(21);
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getSubjectid() {
		return subjectid;
	}

	public void setSubjectid(String subjectid) {
		this.subjectid = subjectid;
	}

	public String getSubjectType() {
		return subjectType;
	}

	public void setSubjectType(String subjectType) {
		this.subjectType = subjectType;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getTasktypeid() {
		return tasktypeid;
	}

	public void setTasktypeid(String tasktypeid) {
		this.tasktypeid = tasktypeid;
	}

	public String getTasktype() {
		return tasktype;
	}

	public void setTasktype(String tasktype) {
		this.tasktype = tasktype;
	}

	public String getCreatedat() {
		return createdat;
	}

	public void setCreatedat(String createdat) {
		this.createdat = createdat;
	}

	public String getDueat() {
		return dueat;
	}

	public void setDueat(String dueat) {
		this.dueat = dueat;
	}

	public String getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}

	public String getOwnername() {
		return ownername;
	}

	public void setOwnername(String ownername) {
		this.ownername = ownername;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUpdatedat() {
		return updatedat;
	}

	public void setUpdatedat(String updatedat) {
		this.updatedat = updatedat;
	}

	public String getFinishat() {
		return finishat;
	}

	public void setFinishat(String finishat) {
		this.finishat = finishat;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getVisibleto() {
		return visibleto;
	}

	public void setVisibleto(String visibleto) {
		this.visibleto = visibleto;
	}

	public String getTaskid() {
		return taskid;
	}

	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}

	public int getCommentcount() {
		return commentcount;
	}

	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
	}

	public String getAlertat() {
		return alertat;
	}

	public void setAlertat(String alertat) {
		this.alertat = alertat;
	}

	public String getIssync() {
		return issync;
	}

	public void setIssync(String issync) {
		this.issync = issync;
	}

	public String getTaskUserAdd() {
		return taskUserAdd;
	}

	public void setTaskUserAdd(String taskUserAdd) {
		this.taskUserAdd = taskUserAdd;
	}

	/**
	 * Every stored column except _id.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(KEY_BODY, body);
		values.put(KEY_SUBJECTID, subjectid);
		values.put(KEY_SUBJECTTYPE, subjectType);
		values.put(KEY_SUBJECTNAME, subjectName);
		values.put(KEY_TASKTYPEID, tasktypeid);
		values.put(KEY_TASKTYPE, tasktype);
		values.put(KEY_CREATEDAT, createdat);
		values.put(KEY_DUEAT, dueat);
		values.put(KEY_OWNERID, ownerid);
		values.put(KEY_OWNERNAME, ownername);
		values.put(KEY_STATUS, status);
		values.put(KEY_UPDATEDAT, updatedat);
		values.put(KEY_FINISHAT, finishat);
		values.put(KEY_CREATEUSERID, createUserId);
		values.put(KEY_VISIBLETO, visibleto);
		values.put(KEY_TASKID, taskid);
		values.put(KEY_COMMENTCOUNT, commentcount);
		values.put(KEY_ALERTAT, alertat);
		values.put(KEY_ISSYNC, issync);
		return values;
	}
}
