/*
 * Represents one recorded state change of a deal: the state, its date, the deal's id and name, and
 * the owner's id and name. It converts between a provider cursor row, ContentValues and JSON,
 * using the KEY_ strings as both column names and JSON keys. The provider constants give the URI,
 * MIME types and the default ordering by state date.
 */
package com.ixtavio.android.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import org.json.JSONException;
import org.json.JSONObject;

public class DealStateEntity implements BaseColumns {
	public static final Uri 		CONTENT_URI		= 
			Uri.parse("content://" + DealStateEntity.AUTHORITY + "/" + DealStateEntity.PATH);
	
	public static final String 		CONTENT_TYPE	= "vnd.android.cursor.dir/vnd.ixtavio.dealstate";
	
	public static final String		CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixtavio.dealstate";
	
	public static final String		AUTHORITY		= "com.ixtavio.provider.DealStateProvider";
	
	public static final String		PATH			= "dealstate";
		
	/**
	 * Resolves to "dealstatedate COLLATE LOCALIZED ASC". Rows are ordered as locale-collated text,
	 * so they appear in date order only if the stored date strings sort chronologically as text.
	 */
	public static final String		DEFAULT_SORT_ORDER = DealStateEntity.KEY_DEALSTATEDATE + " COLLATE LOCALIZED ASC";

	
	private String dealstateid = "";
	public static final String KEY_DEALSTATEID = "dealstateid";
	
	private String dealstatedate = "";
	public static final String KEY_DEALSTATEDATE = "dealstatedate";
	
	private String state = "";
	public static final String KEY_STATE = "state";
	
	private String dealid = "";
	public static final String KEY_DEALID = "dealid";
	
	private String ownerid = "";
	public static final String KEY_OWNERID = "ownerid";
	
	private String ownername = "";
	public static final String KEY_OWNERNAME = "ownername";
	
	private String dealname = "";
	public static final String KEY_DEALNAME = "dealname";
	
	
	public DealStateEntity() {
	}
	
	/**
	 * Reads columns 1 to 7 by position and skips column 0. The projection order must match these
	 * seven fields.
	 */
	public DealStateEntity(Cursor cursor) {
        this.dealstateid = cursor.getString(1);
        this.dealstatedate = cursor.getString(2);
        this.state = cursor.getString(3);
        this.dealid = cursor.getString(4);
        this.ownerid = cursor.getString(5);
        this.ownername = cursor.getString(6);
        this.dealname = cursor.getString(7);
    }
	
	/**
	 * Every key is required and read in order. On the first missing key, the rest stay "" and the
	 * exception is only printed.
	 */
	public DealStateEntity(JSONObject jsonObj) {
		try {
			this.dealstateid = jsonObj.getString("dealstateid");
			this.dealstatedate = jsonObj.getString("dealstatedate");
			this.state = jsonObj.getString("state");
			this.dealid = jsonObj.getString("dealid");
			this.ownerid = jsonObj.getString("ownerid");
			this.ownername = jsonObj.getString("ownername");
			this.dealname = jsonObj.getString("dealname");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getDealstateid() {
		return dealstateid;
	}

	public void setDealstateid(String dealstateid) {
		this.dealstateid = dealstateid;
	}

	public String getDealstatedate() {
		return dealstatedate;
	}

	public void setDealstatedate(String dealstatedate) {
		this.dealstatedate = dealstatedate;
	}
	
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
	
	public String getDealid() {
		return dealid;
	}

	public void setDealid(String dealid) {
		this.dealid = dealid;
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
	
	public String getDealname() {
		return dealname;
	}

	public void setDealname(String dealname) {
		this.dealname = dealname;
	}

	/**
	 * Writes all seven fields with no _id, so an update rewrites every column, including the
	 * copied deal and owner names.
	 */
	public ContentValues toContentValues() {
        ContentValues initialValues = new ContentValues();
        initialValues.put(DealStateEntity.KEY_DEALSTATEID, this.dealstateid);
        initialValues.put(DealStateEntity.KEY_DEALSTATEDATE, this.dealstatedate);
        initialValues.put(DealStateEntity.KEY_STATE, this.state);
        initialValues.put(DealStateEntity.KEY_DEALID, this.dealid);
        initialValues.put(DealStateEntity.KEY_OWNERID, this.ownerid);
        initialValues.put(DealStateEntity.KEY_OWNERNAME, this.ownername);
        initialValues.put(DealStateEntity.KEY_DEALNAME, this.dealname);
        return initialValues;
    }
	
	/**
	 * Uses the same key strings the JSON constructor reads, so the output parses back into an
	 * equal set of fields.
	 */
	public JSONObject toJSONObject() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(DealStateEntity.KEY_DEALSTATEID, this.dealstateid);
            jsonObj.put(DealStateEntity.KEY_DEALSTATEDATE, this.dealstatedate);
            jsonObj.put(DealStateEntity.KEY_STATE, this.state);
            jsonObj.put(DealStateEntity.KEY_DEALID, this.dealid);
            jsonObj.put(DealStateEntity.KEY_OWNERID, this.ownerid);
            jsonObj.put(DealStateEntity.KEY_OWNERNAME, this.ownername);
            jsonObj.put(DealStateEntity.KEY_DEALNAME, this.dealname);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

}
