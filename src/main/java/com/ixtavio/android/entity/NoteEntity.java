package com.ixtavio.android.entity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * A note (record), row of the "note" table served by NoteProvider. noteUserAdd is not stored: it
 * carries the note's note_users rows as a JSON string to and from the server.
 */
public class NoteEntity implements BaseColumns {

	public static final String PATH = "records";
	public static final String AUTHORITY = "com.ixtavio.provider.RecordProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ixtavio." + PATH;
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.ixtavio." + PATH;

	public static final String KEY_BODY = "body";
	public static final String KEY_SUBJECTID = "subjectid";
	public static final String KEY_SUBJECTTYPE = "subjecttype";
	public static final String KEY_SUBJECTNAME = "subjectname";
	public static final String KEY_DUEAT = "dueat";
	public static final String KEY_UPDATEDAT = "updatedat";
	public static final String KEY_CREATEDAT = "createdat";
	public static final String KEY_OWNERID = "ownerid";
	public static final String KEY_VISIBLETO = "visibleto";
	public static final String KEY_OWNERNAME = "ownerName";
	public static final String KEY_SUBJECTFACE = "subjectface";
	public static final String KEY_NOTEID = "noteid";
	public static final String KEY_COMMENTCOUNT = "commentcount";
	public static final String KEY_ATTACHMENT = "attachment";
	public static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_PLACEMARK = "placeMark";
	public static final String KEY_ISLOCATION = "isLocation";
	public static final String KEY_ISUPLOADSUCCESS = "isUploadSuccess";
	public static final String KEY_ISSYNC = "issync";
	public static final String KEY_ISMSG = "isMsg";
	public static final String KEY_NOTETYPEID = "noteTypeId";
	public static final String KEY_NOTETYPENAME = "noteTypeName";

	private String body = "";
	private String subjectid = "";
	private String subjecttype = "";
	private String subjectname = "";
	private String dueat = "";
	private String updatedat = "";
	private String createdat = "";
	private String ownerid = "";
	private String visibleto = "";
	private String ownerName = "";
	private String subjectface = "";
	private String noteid = "";
	private int commentcount;
	/**
	 * JSON array of {filePath, fileName, fileExt, isSuccess, fileUri}.
	 */
	private String attachment = "";
	private String longitude = "";
	private String latitude = "";
	private String placeMark = "";
	private int isLocation;
	private String isUploadSuccess = "";
	private String issync = "";
	/**
	 * 1 for a note with @-mentions, sent through noticeSend instead of the note sync.
	 */
	private int isMsg;
	private String noteTypeId = "";
	private String noteTypeName = "";
	/**
	 * Not stored; stays null unless the sync sets it.
	 */
	private String noteUserAdd;

	public NoteEntity() {}

	/**
	 * Reads by position in NoteProvider's column order (also the "note" table order).
	 */
	public NoteEntity(Cursor cursor) {
		body = cursor.getString(1);
		subjectid = cursor.getString(2);
		subjecttype = cursor.getString(3);
		subjectname = cursor.getString(4);
		dueat = cursor.getString(5);
		updatedat = cursor.getString(6);
		createdat = cursor.getString(7);
		ownerid = cursor.getString(8);
		visibleto = cursor.getString(9);
		ownerName = cursor.getString(10);
		subjectface = cursor.getString(11);
		noteid = cursor.getString(12);
		commentcount = cursor.getInt(13);
		attachment = cursor.getString(14);
		longitude = cursor.getString(15);
		latitude = cursor.getString(16);
		placeMark = cursor.getString(17);
		isLocation = cursor.getInt(18);
		isUploadSuccess = cursor.getString(19);
		issync = cursor.getString(20);
		isMsg = cursor.getInt(21);
		noteTypeId = cursor.getString(22);
		noteTypeName = cursor.getString(23);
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

	public String getDueat() {
		return dueat;
	}

	public void setDueat(String dueat) {
		this.dueat = dueat;
	}

	public String getUpdatedat() {
		return updatedat;
	}

	public void setUpdatedat(String updatedat) {
		this.updatedat = updatedat;
	}

	public String getCreatedat() {
		return createdat;
	}

	public void setCreatedat(String createdat) {
		this.createdat = createdat;
	}

	public String getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}

	public String getVisibleto() {
		return visibleto;
	}

	public void setVisibleto(String visibleto) {
		this.visibleto = visibleto;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getSubjectface() {
		return subjectface;
	}

	public void setSubjectface(String subjectface) {
		this.subjectface = subjectface;
	}

	public String getNoteid() {
		return noteid;
	}

	public void setNoteid(String noteid) {
		this.noteid = noteid;
	}

	public int getCommentcount() {
		return commentcount;
	}

	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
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

	public String getIsUploadSuccess() {
		return isUploadSuccess;
	}

	public void setIsUploadSuccess(String isUploadSuccess) {
		this.isUploadSuccess = isUploadSuccess;
	}

	public String getIssync() {
		return issync;
	}

	public void setIssync(String issync) {
		this.issync = issync;
	}

	public int getIsMsg() {
		return isMsg;
	}

	public void setIsMsg(int isMsg) {
		this.isMsg = isMsg;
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

	public String getNoteUserAdd() {
		return noteUserAdd;
	}

	public void setNoteUserAdd(String noteUserAdd) {
		this.noteUserAdd = noteUserAdd;
	}

	/**
	 * Every stored column except _id.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(KEY_BODY, body);
		values.put(KEY_SUBJECTID, subjectid);
		values.put(KEY_SUBJECTTYPE, subjecttype);
		values.put(KEY_SUBJECTNAME, subjectname);
		values.put(KEY_DUEAT, dueat);
		values.put(KEY_UPDATEDAT, updatedat);
		values.put(KEY_CREATEDAT, createdat);
		values.put(KEY_OWNERID, ownerid);
		values.put(KEY_VISIBLETO, visibleto);
		values.put(KEY_OWNERNAME, ownerName);
		values.put(KEY_SUBJECTFACE, subjectface);
		values.put(KEY_NOTEID, noteid);
		values.put(KEY_COMMENTCOUNT, commentcount);
		values.put(KEY_ATTACHMENT, attachment);
		values.put(KEY_LONGITUDE, longitude);
		values.put(KEY_LATITUDE, latitude);
		values.put(KEY_PLACEMARK, placeMark);
		values.put(KEY_ISLOCATION, isLocation);
		values.put(KEY_ISUPLOADSUCCESS, isUploadSuccess);
		values.put(KEY_ISSYNC, issync);
		values.put(KEY_ISMSG, isMsg);
		values.put(KEY_NOTETYPEID, noteTypeId);
		values.put(KEY_NOTETYPENAME, noteTypeName);
		return values;
	}
}
