package com.ixtavio.android.entity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * A user of the tenant, row of the "user" table. isadmin and isdel are kept as the strings the
 * server sends ("0".."3", "Y"/"N"); islogin is "1" on the signed-in user's row.
 */
public class UserEntity implements BaseColumns {

	public static final String PATH = "users";
	public static final String AUTHORITY = "com.ixtavio.provider.UserProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ixtavio." + PATH;
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.ixtavio." + PATH;

	public static final String KEY_NAME = "name";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_REALNAME = "realname";
	public static final String KEY_ISLOGIN = "islogin";
	public static final String KEY_USERID = "userid";
	public static final String KEY_CREATEDAT = "createdat";
	public static final String KEY_UPDATEDAT = "updatedat";
	public static final String KEY_ISDEL = "isdel";
	public static final String KEY_ISADMIN = "isadmin";
	public static final String KEY_TITLE = "title";
	public static final String KEY_WORKINFO = "workInfo";
	public static final String KEY_CONTACTINFO = "contactInfo";
	public static final String KEY_USERFACE = "userFace";
	public static final String KEY_PHOTOUPDATEDATE = "photoUpdateDate";

	private String name = "";
	private String password = "";
	private String email = "";
	private String realname = "";
	private String islogin = "";
	private String userid = "";
	private String createdat = "";
	private String updatedat = "";
	private String isDel = "";
	private String isAdmin = "";
	private String title = "";
	private String workInfo = "";
	/**
	 * JSON array of {contactInfoType, contactInfoText} (entity/UserDetailInfo).
	 */
	private String contactInfo = "";
	private String userFace = "";
	private String photoUpdateDate = "";

	public UserEntity() {}

	/**
	 * Reads by position in the "user" table order (name 1, realname 4, userid 6, isadmin 10,
	 * userFace 14), which screens also read directly.
	 */
	public UserEntity(Cursor cursor) {
		name = cursor.getString(1);
		password = cursor.getString(2);
		email = cursor.getString(3);
		realname = cursor.getString(4);
		islogin = cursor.getString(5);
		userid = cursor.getString(6);
		createdat = cursor.getString(7);
		updatedat = cursor.getString(8);
		isDel = cursor.getString(9);
		isAdmin = cursor.getString(10);
		title = cursor.getString(11);
		workInfo = cursor.getString(12);
		contactInfo = cursor.getString(13);
		userFace = cursor.getString(14);
		photoUpdateDate = cursor.getString(15);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getIslogin() {
		return islogin;
	}

	public void setIslogin(String islogin) {
		this.islogin = islogin;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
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

	public String getIsDel() {
		return isDel;
	}

	public void setIsDel(String isDel) {
		this.isDel = isDel;
	}

	public String getIsAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(String isAdmin) {
		this.isAdmin = isAdmin;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWorkInfo() {
		return workInfo;
	}

	public void setWorkInfo(String workInfo) {
		this.workInfo = workInfo;
	}

	public String getContactInfo() {
		return contactInfo;
	}

	public void setContactInfo(String contactInfo) {
		this.contactInfo = contactInfo;
	}

	public String getUserFace() {
		return userFace;
	}

	public void setUserFace(String userFace) {
		this.userFace = userFace;
	}

	public String getPhotoUpdateDate() {
		return photoUpdateDate;
	}

	public void setPhotoUpdateDate(String photoUpdateDate) {
		this.photoUpdateDate = photoUpdateDate;
	}

	/**
	 * Every stored column except _id.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, name);
		values.put(KEY_PASSWORD, password);
		values.put(KEY_EMAIL, email);
		values.put(KEY_REALNAME, realname);
		values.put(KEY_ISLOGIN, islogin);
		values.put(KEY_USERID, userid);
		values.put(KEY_CREATEDAT, createdat);
		values.put(KEY_UPDATEDAT, updatedat);
		values.put(KEY_ISDEL, isDel);
		values.put(KEY_ISADMIN, isAdmin);
		values.put(KEY_TITLE, title);
		values.put(KEY_WORKINFO, workInfo);
		values.put(KEY_CONTACTINFO, contactInfo);
		values.put(KEY_USERFACE, userFace);
		values.put(KEY_PHOTOUPDATEDATE, photoUpdateDate);
		return values;
	}
}
