/*
 * Represents one link row joining a case to a party and converts it between a provider cursor row,
 * a JSON object and ContentValues. The constants name the provider authority, the casepartys path
 * and its MIME types. Rows sort by partyid using SQLite's locale-aware LOCALIZED collation. Unlike
 * CaseEntity, it does not implement Serializable.
 */
package com.ixtavio.android.entity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import org.json.JSONException;
import org.json.JSONObject;

public class CasePartyEntity implements BaseColumns {

	public static final String PATH = "casepartys";
	public static final String AUTHORITY = "com.ixtavio.provider.CasePartyProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ PATH);
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ixtavio."
			+ PATH;
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/vnd.ixtavio." + PATH;
	public static final String DEFAULT_SORT_ORDER = "partyid COLLATE LOCALIZED ASC";

	public static final String KEY_CASESID = "casesid";
	public static final String KEY_CASESPARTYID = "casespartyid";
	public static final String KEY_PARTYID = "partyid";

	/**
	 * Fields start empty, so a JSON parse that fails partway leaves the remaining ones as empty
	 * strings rather than null.
	 */
	private String casespartyid = "";
	private String partyid = "";
	private String casesid = "";

	public CasePartyEntity() {
	}

	/**
	 * Reads positions 1 to 3 as casespartyid, partyid, casesid and skips position 0; this differs
	 * from the KEY_ declaration order, so the projection must follow this order instead.
	 */
	public CasePartyEntity(Cursor cursor) {
		casespartyid = cursor.getString(1);
		partyid = cursor.getString(2);
		casesid = cursor.getString(3);
	}

	/**
	 * All three keys are required; at the first missing one the exception is printed and that
	 * field and any later ones stay empty.
	 */
	public CasePartyEntity(JSONObject jsonObj) {
		try {
			casespartyid = jsonObj.getString("casespartyid");
			partyid = jsonObj.getString("partyid");
			casesid = jsonObj.getString("casesid");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getCasespartyid() {
		return casespartyid;
	}

	public void setCasespartyid(String casespartyid) {
		this.casespartyid = casespartyid;
	}

	public String getPartyid() {
		return partyid;
	}

	public void setPartyid(String partyid) {
		this.partyid = partyid;
	}

	public String getCasesid() {
		return casesid;
	}

	public void setCasesid(String casesid) {
		this.casesid = casesid;
	}

	/**
	 * Writes the three columns under their KEY_ names and puts no _id.
	 */
	public ContentValues toContentValues() {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CASESPARTYID, casespartyid);
		initialValues.put(KEY_PARTYID, partyid);
		initialValues.put(KEY_CASESID, casesid);
		return initialValues;
	}

	/**
	 * Emits the same three keys the JSON constructor reads, so the output can be parsed straight
	 * back.
	 */
	public JSONObject toJSONObject() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("casespartyid", casespartyid);
			jsonObj.put("partyid", partyid);
			jsonObj.put("casesid", casesid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}
}
