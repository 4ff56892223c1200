/*
 * Models one task comment and converts it between three forms: a database Cursor row read by
 * position, a JSON object read and written under the KEY_ names, and ContentValues keyed by the
 * same names for the content provider reached through CONTENT_URI. Both readers and both writers
 * cover the same fifteen fields, in the same order. Fields start as empty strings or 0, so
 * anything a reader does not set keeps those defaults.
 */
package com.ixtavio.android.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing BaseColumns brings in the _ID and _COUNT column name constants alongside the KEY_
 * names.
 */
public class TaskCommentEntity implements BaseColumns {

	// Path segment of the task comments content URI
	public static final String PATH = "taskcomments";
    
    public static final String AUTHORITY = "com.ixtavio.provider.TaskCommentProvider";
    
    // Content URI of the task comments provider
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);

    /**
     * MIME type for a result holding many comment rows, following the vnd.android.cursor.dir
     * convention.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixtavio.taskcomments";
    
    /**
     * MIME type for a single comment row, following the vnd.android.cursor.item convention.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixtavio.taskcomments";
    
    /**
     * Each KEY_ constant serves as both the JSON property name and the ContentValues key. Some,
     * such as ownerName and isUploadSuccess, are mixed case, so the keys are not uniformly
     * lower-case.
     */
    public static final String KEY_TASKCOMMENTID = "taskcommentid";

	public static final String KEY_PARENTID = "parentid";
	
	public static final String KEY_OWNERID = "ownerid";
	
	public static final String KEY_CREATEDAT = "createdat";
	
	public static final String KEY_BODY = "body";
	
	public static final String KEY_OWNERNAME = "ownerName";
	
	public static final String KEY_UPDATEDAT = "updatedat";
	
	public static final String KEY_ATTACHMENT = "attachment";
	
	public static final String KEY_ISUPLOADSUCCESS = "isUploadSuccess";
	
	public static final String KEY_LONGITUDE = "longitude";
	
	public static final String KEY_LATITUDE = "latitude";
	
	public static final String KEY_PLACEMARK = "placeMark";
	
	public static final String KEY_ISLOCATION = "isLocation";
	
	public static final String KEY_ISSYNC = "issync";
	
	public static final String KEY_ISMSG = "isMsg";

	/**
	 * Text fields default to the empty string and the two int flags to 0. A freshly built
	 * instance, or a JSON read that stops early, carries these values.
	 */
	private String taskcommentid="";

	private String parentid="";
	
	private String ownerid="";
	
	private String createdat="";

	private String body="";
	
	private String ownerName="";
	
	private String updatedat="";

	private String attachment="";
	
	private String isUploadSuccess="";
	
	private String longitude="";
	
	private String latitude="";
	
	private String placeMark="";

	private int isLocation = 0;
	
	private String issync="";
	
	private int isMsg=0;

	public TaskCommentEntity() {

	}

	/**
	 * Reads columns 1 to 15 strictly by position and never reads position 0, so the cursor's
	 * projection must list the columns in exactly this field order, or values silently land in the
	 * wrong fields. The cursor must already be positioned on a row.
	 */
	public TaskCommentEntity(Cursor cursor) {
		this.taskcommentid = cursor.getString(1);
		this.parentid = cursor.getString(2);
		this.ownerid = cursor.getString(3);
		this.createdat = cursor.getString(4);
		this.body = cursor.getString(5);
		this.ownerName = cursor.getString(6);
		this.updatedat = cursor.getString(7);
		this.attachment = cursor.getString(8);
		this.isUploadSuccess = cursor.getString(9);
		this.longitude = cursor.getString(10);
		this.latitude = cursor.getString(11);
		this.placeMark = cursor.getString(12);
		// Positions 13 and 15 are read with getInt because isLocation and isMsg are int fields.
		this.isLocation = cursor.getInt(13);
		this.issync = cursor.getString(14);
		this.isMsg = cursor.getInt(15);
	}
	
	/**
	 * Fills the fields in declaration order from the KEY_ properties. A missing required property
	 * makes getString or getInt throw, and the catch only prints the trace. Fields assigned before
	 * the failure keep their parsed values and the rest keep their defaults, so the caller gets a
	 * partly filled object with no signal.
	 */
	public TaskCommentEntity(JSONObject jsonObj) {
		try {
			this.taskcommentid = jsonObj.getString(KEY_TASKCOMMENTID);
			this.parentid = jsonObj.getString(KEY_PARENTID);
			this.ownerid = jsonObj.getString(KEY_OWNERID);
			this.createdat = jsonObj.getString(KEY_CREATEDAT);
			this.body = jsonObj.getString(KEY_BODY);
			this.ownerName = jsonObj.getString(KEY_OWNERNAME);
			this.updatedat = jsonObj.getString(KEY_UPDATEDAT);
			// isNull is true both for an absent key and for JSON null, so attachment, longitude,
			// latitude and placeMark are optional and become the empty string instead of throwing.
			if (jsonObj.isNull(KEY_ATTACHMENT)) {
				this.attachment="";
			} else {
				this.attachment = jsonObj.getString(KEY_ATTACHMENT);
			}
			this.isUploadSuccess = jsonObj.getString(KEY_ISUPLOADSUCCESS);
			if (jsonObj.isNull(KEY_LONGITUDE)) {
				this.longitude="";
			} else {
				this.longitude = jsonObj.getString(KEY_LONGITUDE);
			}
			if (jsonObj.isNull(KEY_LATITUDE)) {
				this.latitude="";
			} else {
				this.latitude = jsonObj.getString(KEY_LATITUDE);
			}
			if (jsonObj.isNull(KEY_PLACEMARK)) {
				this.placeMark="";
			} else {
				this.placeMark = jsonObj.getString(KEY_PLACEMARK);
			}
			// getInt accepts a JSON number or a numeric string; anything else throws and ends
			// parsing at this point.
			this.isLocation = jsonObj.getInt(KEY_ISLOCATION);
			this.issync = jsonObj.getString(KEY_ISSYNC);
			this.isMsg = jsonObj.getInt(KEY_ISMSG);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public int getIsMsg() {
		return isMsg;
	}
	
	public void setIsMsg(int isMsg) {
		this.isMsg = isMsg;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}

	public String getCreatedat() {
		return createdat;
	}

	public void setCreatedat(String createdat) {
		this.createdat = createdat;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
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

	public String getTaskcommentid() {
		return taskcommentid;
	}

	public void setTaskcommentid(String taskcommentid) {
		this.taskcommentid = taskcommentid;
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

	/**
	 * Puts all fifteen fields under their KEY_ names, with the two flags as Integer values, for
	 * use with the provider. _ID is not included.
	 */
	public ContentValues toContentValues() {	
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TASKCOMMENTID, this.taskcommentid);
		initialValues.put(KEY_PARENTID, this.parentid);
		initialValues.put(KEY_OWNERID, this.ownerid);
		initialValues.put(KEY_CREATEDAT, this.createdat);
		initialValues.put(KEY_BODY, this.body);
		initialValues.put(KEY_OWNERNAME, this.ownerName);
		initialValues.put(KEY_UPDATEDAT, this.updatedat);
		initialValues.put(KEY_ATTACHMENT, this.attachment);
		initialValues.put(KEY_ISUPLOADSUCCESS, this.isUploadSuccess);
		initialValues.put(KEY_LONGITUDE, this.longitude);
		initialValues.put(KEY_LATITUDE, this.latitude);
		initialValues.put(KEY_PLACEMARK, this.placeMark);
		initialValues.put(KEY_ISLOCATION, this.isLocation);
		initialValues.put(KEY_ISSYNC, this.issync);
		initialValues.put(KEY_ISMSG, this.isMsg);


        return initialValues;
	}

	/**
	 * Writes the same fifteen keys the JSON constructor reads, so its output can be fed back into
	 * that constructor. A JSONException is caught and printed, and the possibly partial object is
	 * still returned.
	 */
	public JSONObject toJSONObject() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(KEY_TASKCOMMENTID, this.taskcommentid);
			jsonObj.put(KEY_PARENTID, this.parentid);
			jsonObj.put(KEY_OWNERID, this.ownerid);
			jsonObj.put(KEY_CREATEDAT, this.createdat);
			jsonObj.put(KEY_BODY, this.body);
			jsonObj.put(KEY_OWNERNAME, this.ownerName);
			jsonObj.put(KEY_UPDATEDAT, this.updatedat);
			jsonObj.put(KEY_ATTACHMENT, this.attachment);
			jsonObj.put(KEY_ISUPLOADSUCCESS, this.isUploadSuccess);
			jsonObj.put(KEY_LONGITUDE, this.longitude);
			jsonObj.put(KEY_LATITUDE, this.latitude);
			jsonObj.put(KEY_PLACEMARK, this.placeMark);
			jsonObj.put(KEY_ISLOCATION, this.isLocation);
			jsonObj.put(KEY_ISSYNC, this.issync);
			jsonObj.put(KEY_ISMSG, this.isMsg);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

}
