/*
 * Maps one comment record between a content provider cursor row, a ContentValues row for writing,
 * and a JSON object, with fields that carry optional location data. The three converters use the
 * same key strings, so a record read through any of them can be written back through the others.
 * The KEY_ constants name both the table columns and the JSON keys. The provider constants give
 * the URI and MIME types that callers use to reach the comments table.
 */
package com.ixtavio.android.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentEntity implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://" + CommentEntity.AUTHORITY + "/" + CommentEntity.PATH);

    /**
     * The dir type describes a cursor of many comments and CONTENT_ITEM_TYPE describes a single
     * one, following the Android cursor MIME convention that a provider's getType returns.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixtavio.comments";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixtavio.comments";

    public static final String AUTHORITY = "com.ixtavio.provider.CommentProvider";

    public static final String PATH = "comments";

    /**
     * Every string field starts as "", so a bare new CommentEntity() puts empty strings, not
     * nulls, into ContentValues and JSON until its setters are called.
     */
    private String commentid = "";

    public static final String KEY_COMMENTID = "commentid";

    private String parentid = "";
    public static final String KEY_PARENTID = "parentid";

    private String ownerid = "";

    public static final String KEY_OWNERID = "ownerid";

    private String createdat = "";

    public static final String KEY_CREATEDAT = "createdat";

    private String body = "";

    public static final String KEY_BODY = "body";

    private String ownerName = "";

    public static final String KEY_OWNERNAME = "ownerName";

    private String updatedat = "";

    public static final String KEY_UPDATEDAT = "updatedat";

    private String attachment = "";

    public static final String KEY_ATTACHMENT = "attachment";

    private String isUploadSuccess = "";

    public static final String KEY_ISUPLOADSUCCESS = "isUploadSuccess";

    // 经度
    private String longitude = "";

    public static final String KEY_LONGITUDE = "longitude";

    // 纬度
    private String latitude = "";

    public static final String KEY_LATITUDE = "latitude";

    // 地理位置
    private String placeMark = "";

    public static final String KEY_PLACEMARK = "placeMark";

    // 0:没被定位，1:被定位
    private int isLocation = 0;

    public static final String KEY_ISLOCATION = "isLocation";

    private String issync = "";

    public static final String KEY_ISSYNC = "issync";

    /**
     * Held as an int rather than a string, so toContentValues stores it in an integer column and
     * the JSON constructor reads it with getInt.
     */
    private int isMsg = 0;

    public static final String KEY_ISMSG = "isMsg";

    /**
     * Leaves every field at its default of "" or 0, for records built up through the setters
     * before insertion.
     */
    public CommentEntity() {
    }

    /**
     * Reads by column position rather than by name, starting at index 1 and skipping column 0. The
     * provider's projection must list the columns in exactly this order, or values land in the
     * wrong fields. A getString on a NULL column gives null, which replaces the "" default.
     */
    public CommentEntity(Cursor cursor) {
        this.commentid = cursor.getString(1);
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
        this.isLocation = cursor.getInt(13);
        this.issync = cursor.getString(14);
        this.isMsg = cursor.getInt(15);
    }

    /**
     * Keys are read in order. If a required key is missing or not convertible, JSONException stops
     * the constructor there, so fields already read keep their values and every later one keeps
     * its default.
     */
    public CommentEntity(JSONObject jsonObj) {
        try {
            // getString throws when the key is absent. A JSON null here becomes the text "null"
            // rather than "", unlike the fields that are checked with isNull below.
            this.commentid = jsonObj.getString("commentid");
            this.parentid = jsonObj.getString("parentid");
            this.ownerid = jsonObj.getString("ownerid");
            this.createdat = jsonObj.getString("createdat");
            this.body = jsonObj.getString("body");
            this.ownerName = jsonObj.getString("ownerName");
            this.updatedat = jsonObj.getString("updatedat");

            // isNull is true both for an absent key and for JSON null, so attachment becomes "" in
            // either case instead of throwing or storing "null".
            if (jsonObj.isNull("attachment")) {
                this.attachment = "";
            } else {
                this.attachment = jsonObj.getString("attachment");
            }
            // isUploadSuccess may also be absent or JSON null, in which case it keeps its default "".
            if (!jsonObj.isNull("isUploadSuccess")) {
                this.isUploadSuccess = jsonObj.getString("isUploadSuccess");
            }

            if (jsonObj.isNull("longitude")) {
	        	this.longitude = "";
	        } else {
	        	this.longitude = jsonObj.getString("longitude");
	        }
			
			if (jsonObj.isNull("latitude")) {
				this.latitude = "";
			} else {
				this.latitude = jsonObj.getString("latitude");
			}
			
			if (jsonObj.isNull("placeMark")) {
				this.placeMark = "";
			} else {
				this.placeMark = jsonObj.getString("placeMark");
			}
			// These three have no isNull guard. If isLocation, issync or isMsg is missing, or if
			// either int key holds a value that is not an integer, the exception skips the
			// assignments still left.
			this.isLocation = jsonObj.getInt("isLocation");
			this.issync = jsonObj.getString("issync");
			this.isMsg = jsonObj.getInt("isMsg");
        } catch (JSONException e) {
            // The exception is only printed. The caller gets a partly filled entity with no signal
            // that parsing failed.
            e.printStackTrace();
        }
    }

    public String getCommentid() {
        return commentid;
    }

    public void setCommentid(String commentid) {
        this.commentid = commentid;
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
        return this.isUploadSuccess;
    }

    public void setIsUploadSuccess(String mIsUploadSuccess) {
        this.isUploadSuccess = mIsUploadSuccess;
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

	/**
	 * Puts all fifteen fields, including empty strings, so an insert or update through this map
	 * overwrites every one of those columns. The _id column is never included.
	 */
	public ContentValues toContentValues() {
        ContentValues initialValues = new ContentValues();
        initialValues.put(CommentEntity.KEY_COMMENTID, this.commentid);
        initialValues.put(CommentEntity.KEY_PARENTID, this.parentid);
        initialValues.put(CommentEntity.KEY_OWNERID, this.ownerid);
        initialValues.put(CommentEntity.KEY_CREATEDAT, this.createdat);
        initialValues.put(CommentEntity.KEY_BODY, this.body);
        initialValues.put(CommentEntity.KEY_OWNERNAME, this.ownerName);
        initialValues.put(CommentEntity.KEY_UPDATEDAT, this.updatedat);
        initialValues.put(CommentEntity.KEY_ATTACHMENT, this.attachment);
        initialValues.put(CommentEntity.KEY_ISUPLOADSUCCESS, this.isUploadSuccess);
        initialValues.put(CommentEntity.KEY_LONGITUDE, this.longitude);
        initialValues.put(CommentEntity.KEY_LATITUDE, this.latitude);
        initialValues.put(CommentEntity.KEY_PLACEMARK, this.placeMark);
        initialValues.put(CommentEntity.KEY_ISLOCATION, this.isLocation);
        initialValues.put(CommentEntity.KEY_ISSYNC, this.issync);
        initialValues.put(CommentEntity.KEY_ISMSG, this.isMsg);
        return initialValues;
    }

    /**
     * Writes the same keys as toContentValues, so the output can be read back by the JSON
     * constructor.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(CommentEntity.KEY_COMMENTID, this.commentid);
            jsonObj.put(CommentEntity.KEY_PARENTID, this.parentid);
            jsonObj.put(CommentEntity.KEY_OWNERID, this.ownerid);
            jsonObj.put(CommentEntity.KEY_CREATEDAT, this.createdat);
            jsonObj.put(CommentEntity.KEY_BODY, this.body);
            jsonObj.put(CommentEntity.KEY_OWNERNAME, this.ownerName);
            jsonObj.put(CommentEntity.KEY_UPDATEDAT, this.updatedat);
            jsonObj.put(CommentEntity.KEY_ATTACHMENT, this.attachment);
            jsonObj.put(CommentEntity.KEY_ISUPLOADSUCCESS, this.isUploadSuccess);
            jsonObj.put(CommentEntity.KEY_LONGITUDE, this.longitude);
            jsonObj.put(CommentEntity.KEY_LATITUDE, this.latitude);
            jsonObj.put(CommentEntity.KEY_PLACEMARK, this.placeMark);
            // isLocation and isMsg are written as JSON numbers, matching the getInt calls that the
            // JSON constructor uses to read them back.
            jsonObj.put(CommentEntity.KEY_ISLOCATION, this.isLocation);
            jsonObj.put(CommentEntity.KEY_ISSYNC, this.issync);
            jsonObj.put(CommentEntity.KEY_ISMSG, this.isMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

}
