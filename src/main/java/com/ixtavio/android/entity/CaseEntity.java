/*
 * Represents one case record and converts it between three forms: a content-provider cursor row, a
 * JSON object and the ContentValues used for writes. The URI, MIME-type and KEY_ column constants
 * describe the provider table the row lives in. The thirteen stored columns pass through every
 * conversion in the same order. casesUserAdd and casesParty take part in none of these conversions
 * and change only through their setters.
 */
package com.ixtavio.android.entity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CaseEntity implements BaseColumns, Serializable {

	public static final String PATH = "cases";
	public static final String AUTHORITY = "com.ixtavio.provider.CaseProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ixtavio." + PATH;
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.ixtavio." + PATH;
	/**
	 * Orders by the stored updatedat text, so newest-first holds only while later times also
	 * compare greater as strings.
	 */
	public static final String DEFAULT_SORT_ORDER = "updatedat DESC";

	public static final String KEY_CASEID = "casesid";
	public static final String KEY_NAME = "name";
	public static final String KEY_BACKGROUND = "background";
	public static final String KEY_OWNERID = "ownerid";
	public static final String KEY_CLOSEDATE = "closedat";
	public static final String KEY_CASETYPEID = "casestypeid";
	public static final String KEY_CASETYPE = "casestype";
	public static final String KEY_CLOSENOTE = "closenote";
	public static final String KEY_STATUS = "status";
	public static final String KEY_VISIBLETO = "visibleto";
	public static final String KEY_CREATEDAT = "createdat";
	public static final String KEY_UPDATEDAT = "updatedat";
	public static final String KEY_ISSYNC = "issync";

	/**
	 * Every stored field starts as an empty string, so a no-argument instance, or one whose JSON
	 * parse stopped early, holds empty values rather than null for the fields not reached.
	 */
	private String casesid = "";
	private String name = "";
	private String background = "";
	private String ownerid = "";
	private String closedat = "";
	private String casestypeid = "";
	private String casestype = "";
	private String closenote = "";
	private String status = "";
	private String visibleto = "";
	private String createdat = "";
	private String updatedat = "";
	private String issync = "";
	/**
	 * These two start as null and are set only through their setters; no constructor or export
	 * method reads or writes them.
	 */
	private String casesUserAdd;
	private String casesParty;

	public CaseEntity() {}

	/**
	 * Reads positions 1 to 13 and never position 0, so the projection must list the columns in
	 * exactly the KEY_ order declared above, and the cursor must already sit on a row.
	 */
	public CaseEntity(Cursor cursor) {
		casesid = cursor.getString(1);
		name = cursor.getString(2);
		background = cursor.getString(3);
		ownerid = cursor.getString(4);
		closedat = cursor.getString(5);
		casestypeid = cursor.getString(6);
		casestype = cursor.getString(7);
		closenote = cursor.getString(8);
		status = cursor.getString(9);
		visibleto = cursor.getString(10);
		createdat = cursor.getString(11);
		updatedat = cursor.getString(12);
		issync = cursor.getString(13);
	}

	/**
	 * Every key except closenote is required: the first missing key throws JSONException, which is
	 * only printed, so earlier fields stay filled and that field and all later ones keep their
	 * empty defaults. For example, without status the fields casesid through closenote are set,
	 * while status through issync stay empty.
	 */
	public CaseEntity(JSONObject jsonObj) {
		try {
			casesid = jsonObj.getString("casesid");
			name = jsonObj.getString("name");
			background = jsonObj.getString("background");
			ownerid = jsonObj.getString("ownerid");
			closedat = jsonObj.getString("closedat");
			casestypeid = jsonObj.getString("casestypeid");
			casestype = jsonObj.getString("casestype");

			// A JSON null becomes an empty note here; for the other keys, getString on a JSON null
			// yields the text null instead.
			if (jsonObj.isNull("closenote")) {
				closenote = "";
			} else {
				closenote = jsonObj.getString("closenote");
			}

			status = jsonObj.getString("status");
			visibleto = jsonObj.getString("visibleto");
			createdat = jsonObj.getString("createdat");
			updatedat = jsonObj.getString("updatedat");
			issync = jsonObj.getString("issync");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCasesid() {
		return casesid;
	}

	public void setCasesid(String casesid) {
		this.casesid = casesid;
	}

	public String getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}

	public String getClosedat() {
		return closedat;
	}

	public void setClosedat(String closedat) {
		this.closedat = closedat;
	}

	public String getCasestypeid() {
		return casestypeid;
	}

	public void setCasestypeid(String casestypeid) {
		this.casestypeid = casestypeid;
	}

	public String getCasestype() {
		return casestype;
	}

	public void setCasestype(String casestype) {
		this.casestype = casestype;
	}

	public String getClosenote() {
		return closenote;
	}

	public void setClosenote(String closenote) {
		this.closenote = closenote;
	}

	public String getVisibleto() {
		return visibleto;
	}

	public void setVisibleto(String visibleto) {
		this.visibleto = visibleto;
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

	public String getCasesUserAdd() {
		return casesUserAdd;
	}

	public void setCasesUserAdd(String casesUserAdd) {
		this.casesUserAdd = casesUserAdd;
	}

	public String getCasesParty() {
		return casesParty;
	}

	public void setCasesParty(String casesParty) {
		this.casesParty = casesParty;
	}

	public String getIssync() {
		return issync;
	}

	public void setIssync(String issync) {
		this.issync = issync;
	}

	/**
	 * Builds the write map for the thirteen stored columns under the KEY_ names, with no _id and
	 * neither of the two extra fields.
	 */
	public ContentValues toContentValues() {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CASEID, casesid);
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_BACKGROUND, background);
		initialValues.put(KEY_OWNERID, ownerid);
		initialValues.put(KEY_CLOSEDATE, closedat);
		initialValues.put(KEY_CASETYPEID, casestypeid);
		initialValues.put(KEY_CASETYPE, casestype);
		initialValues.put(KEY_CLOSENOTE, closenote);
		initialValues.put(KEY_STATUS, status);
		initialValues.put(KEY_VISIBLETO, visibleto);
		initialValues.put(KEY_CREATEDAT, createdat);
		initialValues.put(KEY_UPDATEDAT, updatedat);
		initialValues.put(KEY_ISSYNC, issync);
		return initialValues;
	}

	/**
	 * Uses the same keys the JSON constructor reads, so the output parses back to the same stored
	 * fields as long as none was set to null, because put with a null value drops the key.
	 */
	public JSONObject toJSONObject() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("casesid", casesid);
			jsonObj.put("name", name);
			jsonObj.put("background", background);
			jsonObj.put("ownerid", ownerid);
			jsonObj.put("closedat", closedat);
			jsonObj.put("casestypeid", casestypeid);
			jsonObj.put("casestype", casestype);
			jsonObj.put("closenote", closenote);
			jsonObj.put("status", status);
			jsonObj.put("visibleto", visibleto);
			jsonObj.put("createdat", createdat);
			jsonObj.put("updatedat", updatedat);
			jsonObj.put("issync", issync);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}
}
