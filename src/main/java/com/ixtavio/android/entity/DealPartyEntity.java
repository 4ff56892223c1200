/*
 * Represents one link row tying a party to a deal by their ids. It converts between a provider
 * cursor row, ContentValues and JSON, using the KEY_ strings as both column names and JSON keys.
 * The provider constants give the URI, MIME types and default ordering for this table.
 */
package com.ixtavio.android.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import org.json.JSONException;
import org.json.JSONObject;

public class DealPartyEntity implements BaseColumns {
	public static final Uri 		CONTENT_URI		= 
			Uri.parse("content://" + DealPartyEntity.AUTHORITY + "/" + DealPartyEntity.PATH);
	
	public static final String 		CONTENT_TYPE	= "vnd.android.cursor.dir/vnd.ixtavio.dealpartys";
	
	public static final String		CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixtavio.dealpartys";
	
	public static final String		AUTHORITY		= "com.ixtavio.provider.DealPartyProvider";
	
	public static final String		PATH			= "dealpartys";
	
	/**
	 * Resolves to "partyid COLLATE LOCALIZED ASC". Android's SQLite LOCALIZED collation compares
	 * by the current locale rather than by raw bytes.
	 */
	public static final String		DEFAULT_SORT_ORDER = DealPartyEntity.KEY_PARTYID + " COLLATE LOCALIZED ASC";

	
	private String dealpartyid = "";
	public static final String KEY_DEALPARTYID = "dealpartyid";
	
	private String partyid = "";
	public static final String KEY_PARTYID = "partyid";
	
	private String dealid = "";
	public static final String KEY_DEALID = "dealid";
	
	
	public DealPartyEntity() {
	}
	
	/**
	 * Reads columns 1 to 3 by position and skips column 0. The query must project dealpartyid,
	 * partyid and dealid in that order.
	 */
	public DealPartyEntity(Cursor cursor) {
        this.dealpartyid = cursor.getString(1);
        this.partyid = cursor.getString(2);
        this.dealid = cursor.getString(3);
    }
	
	/**
	 * All three keys are required. If one is missing, the exception leaves that field and any
	 * later one at "" and is only printed.
	 */
	public DealPartyEntity(JSONObject jsonObj) {
		try {
			this.dealpartyid = jsonObj.getString("dealpartyid");
			this.partyid = jsonObj.getString("partyid");
			this.dealid = jsonObj.getString("dealid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getDealpartyid() {
		return dealpartyid;
	}

	public void setDealpartyid(String dealpartyid) {
		this.dealpartyid = dealpartyid;
	}

	public String getPartyid() {
		return partyid;
	}

	public void setPartyid(String partyid) {
		this.partyid = partyid;
	}

	public String getDealid() {
		return dealid;
	}

	public void setDealid(String dealid) {
		this.dealid = dealid;
	}

	/**
	 * Includes all three ids and no _id, so an update with these values rewrites the whole link.
	 */
	public ContentValues toContentValues() {
        ContentValues initialValues = new ContentValues();
        initialValues.put(DealPartyEntity.KEY_DEALPARTYID, this.dealpartyid);
        initialValues.put(DealPartyEntity.KEY_PARTYID, this.partyid);
        initialValues.put(DealPartyEntity.KEY_DEALID, this.dealid);
        return initialValues;
    }
	
	public JSONObject toJSONObject() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(DealPartyEntity.KEY_DEALPARTYID, this.dealpartyid);
            jsonObj.put(DealPartyEntity.KEY_PARTYID, this.partyid);
            jsonObj.put(DealPartyEntity.KEY_DEALID, this.dealid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

}
