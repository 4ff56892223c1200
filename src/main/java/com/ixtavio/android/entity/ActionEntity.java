package com.ixtavio.android.entity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * An activity-stream entry, row of the "activity" table: a note, comment, finished task or deal
 * change shown in the latest-activity lists.
 */
public class ActionEntity implements BaseColumns {

	public static final String PATH = "actions";
	public static final String AUTHORITY = "com.ixtavio.provider.ActionProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ixtavio." + PATH;
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.ixtavio." + PATH;

	public static final String KEY_LATESTACTIVITYID = "latestactivityid";
	public static final String KEY_ACTIVITYTYPE = "activitytype";
	public static final String KEY_ACTIVITYCONTENT = "activitycontent";
	public static final String KEY_ACTIVITYSTATUS = "activitystatus";
	public static final String KEY_ACTIVITYDATE = "activitydate";
	public static final String KEY_ACTIVITYCREATE = "activitycreate";
	public static final String KEY_SUBJECTID = "subjectid";
	public static final String KEY_SUBJECTTYPE = "subjecttype";
	public static final String KEY_SUBJECTNAME = "subjectname";
	public static final String KEY_SUBJECTFACE = "subjectface";
	public static final String KEY_PARENTID = "parentid";
	public static final String KEY_COMMENTID = "commentid";
	public static final String KEY_OWNERID = "ownerid";
	public static final String KEY_OWNERNAME = "ownername";
	public static final String KEY_CREATEDAT = "createdat";
	public static final String KEY_UPDATEDAT = "updatedat";
	public static final String KEY_ATTACHMENT = "attachment";
	public static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_PLACEMARK = "placeMark";
	public static final String KEY_ISLOCATION = "isLocation";
	public static final String KEY_COMMENTCOUNT = "commentcount";
	public static final String KEY_NOTETYPEID = "noteTypeId";
	public static final String KEY_NOTETYPENAME = "noteTypeName";
	public static final String KEY_ISSYNC = "issync";

	private String latestactivityid = "";
	private String activitytype = "";
	private String activitycontent = "";
	private String activitystatus = "";
	private String activitydate = "";
	private String activitycreate = "";
	private String subjectid = "";
	private String subjecttype = "";
	private String subjectname = "";
	private String subjectface = "";
	private String parentid = "";
	private String commentid = "";
	private String ownerid = "";
	private String ownername = "";
	private String createdat = "";
	private String updatedat = "";
	private String attachment = "";
	private String longitude = "";
	private String latitude = "";
	private String placeMark = "";
	private int isLocation;
	private int commentcount;
	private String noteTypeId = "";
	private String noteTypeName = "";
	private String issync = "";

	public ActionEntity() {}

	/**
	 * Reads by position in the "activity" table order.
	 */
	public ActionEntity(Cursor cursor) {
		latestactivityid = cursor.getString(1);
		activitytype = cursor.getString(2);
		activitycontent = cursor.getString(3);
		activitystatus = cursor.getString(4);
		activitydate = cursor.getString(5);
		activitycreate = cursor.getString(6);
		subjectid = cursor.getString(7);
		subjecttype = cursor.getString(8);
		subjectname = cursor.getString(9);
		subjectface = cursor.getString(10);
		parentid = cursor.getString(11);
		commentid = cursor.getString(12);
		ownerid = cursor.getString(13);
		ownername = cursor.getString(14);
		createdat = cursor.getString(15);
		updatedat = cursor.getString(16);
		attachment = cursor.getString(17);
		longitude = cursor.getString(18);
		latitude = cursor.getString(19);
		placeMark = cursor.getString(20);
		isLocation = cursor.getInt(21);
		commentcount = cursor.getInt(22);
		noteTypeId = cursor.getString(23);
		noteTypeName = cursor.getString(24);
		issync = cursor.getString(25);
	}

	public String getLatestactivityid() {
		return latestactivityid;
	}

	public void setLatestactivityid(String latestactivityid) {
		this.latestactivityid = latestactivityid;
	}

	public String getActivitytype() {
		return activitytype;
	}

	public void setActivitytype(String activitytype) {
		this.activitytype = activitytype;
	}

	public String getActivitycontent() {
		return activitycontent;
	}

	public void setActivitycontent(String activitycontent) {
		this.activitycontent = activitycontent;
	}

	public String getActivitystatus() {
		return activitystatus;
	}

	public void setActivitystatus(String activitystatus) {
		this.activitystatus = activitystatus;
	}

	public String getActivitydate() {
		return activitydate;
	}

	public void setActivitydate(String activitydate) {
		this.activitydate = activitydate;
	}

	public String getActivitycreate() {
		return activitycreate;
	}

	public void setActivitycreate(String activitycreate) {
		this.activitycreate = activitycreate;
	}

	public String getSubjectid() {
		return subjectid;
	}

	public void setSubjectid(String subjectid) {
		this.subjectid = subjectid;
	}

	public String getSubjecttype() {
		return subjecttype;
	}

	public void setSubjecttype(String subjecttype) {
		this.subjecttype = subjecttype;
	}

	public String getSubjectname() {
		return subjectname;
	}

	public void setSubjectname(String subjectname) {
		this.subjectname = subjectname;
	}

	public String getSubjectface() {
		return subjectface;
	}

	public void setSubjectface(String subjectface) {
		this.subjectface = subjectface;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getCommentid() {
		return commentid;
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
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

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getPlaceMark() {
		return placeMark;
	}

	public void setPlaceMark(String placeMark) {
		this.placeMark = placeMark;
	}

	public int getIsLocation() {
		return isLocation;
	}

	public void setIsLocation(int isLocation) {
		this.isLocation = isLocation;
	}

	public int getCommentcount() {
		return commentcount;
	}

	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
	}

	public String getNoteTypeId() {
		return noteTypeId;
	}

	public void setNoteTypeId(String noteTypeId) {
		this.noteTypeId = noteTypeId;
	}

	public String getNoteTypeName() {
		return noteTypeName;
	}

	public void setNoteTypeName(String noteTypeName) {
		this.noteTypeName = noteTypeName;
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
		values.put(KEY_LATESTACTIVITYID, latestactivityid);
		values.put(KEY_ACTIVITYTYPE, activitytype);
		values.put(KEY_ACTIVITYCONTENT, activitycontent);
		values.put(KEY_ACTIVITYSTATUS, activitystatus);
		values.put(KEY_ACTIVITYDATE, activitydate);
		values.put(KEY_ACTIVITYCREATE, activitycreate);
		values.put(KEY_SUBJECTID, subjectid);
		values.put(KEY_SUBJECTTYPE, subjecttype);
		values.put(KEY_SUBJECTNAME, subjectname);
		values.put(KEY_SUBJECTFACE, subjectface);
		values.put(KEY_PARENTID, parentid);
		values.put(KEY_COMMENTID, commentid);
		values.put(KEY_OWNERID, ownerid);
		values.put(KEY_OWNERNAME, ownername);
		values.put(KEY_CREATEDAT, createdat);
		values.put(KEY_UPDATEDAT, updatedat);
		values.put(KEY_ATTACHMENT, attachment);
		values.put(KEY_LONGITUDE, longitude);
		values.put(KEY_LATITUDE, latitude);
		values.put(KEY_PLACEMARK, placeMark);
		values.put(KEY_ISLOCATION, isLocation);
		values.put(KEY_COMMENTCOUNT, commentcount);
		values.put(KEY_NOTETYPEID, noteTypeId);
		values.put(KEY_NOTETYPENAME, noteTypeName);
		values.put(KEY_ISSYNC, issync);
		return values;
	}
}
