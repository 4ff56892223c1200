package com.ixtavio.android.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One access row of a record: who may see the record dataId. The case, note, deal, party and task
 * access tables (CaseUserEntity, NoteUserEntity, DealUserEntity, PartyUserEntity, AuthorityEntity)
 * all have this shape; each subclass names its own provider. visibleto is EVERYONE, OWNER,
 * NAMEDGROUP or ADHOCGROUP; owners is "ALL", a user id or a group id accordingly.
 */
public abstract class DataUserEntity implements BaseColumns {

	public static final String KEY_TENANTID = "tenantId";
	public static final String KEY_DATAID = "dataId";
	public static final String KEY_OWNERS = "owners";
	public static final String KEY_VISIBLETO = "visibleto";
	public static final String KEY_AUTHID = "authId";

	private String tenantId = "";
	private String dataId = "";
	private String owners = "";
	private String visibleto = "";
	private String authId = "";

	public DataUserEntity() {}

	/**
	 * Reads by position in the access table order (owners 3, which screens also read directly).
	 */
	public DataUserEntity(Cursor cursor) {
		tenantId = cursor.getString(1);
		dataId = cursor.getString(2);
		owners = cursor.getString(3);
		visibleto = cursor.getString(4);
		authId = cursor.getString(5);
	}

	/**
	 * Reads the rows that the server echoes inside a record's JSON string (casesUserAdd,
	 * noteUserAdd, dealUserAdd), keyed like the bean getters.
	 */
	public DataUserEntity(JSONObject jsonObj) {
		try {
			tenantId = jsonObj.isNull("tenantId") ? "" : jsonObj.getString("tenantId");
			dataId = jsonObj.getString("dataId");
			owners = jsonObj.getString("owners");
			visibleto = jsonObj.getString("visibleto");
			authId = jsonObj.getString("authId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getOwners() {
		return owners;
	}

	public void setOwners(String owners) {
		this.owners = owners;
	}

	public String getVisibleto() {
		return visibleto;
	}

	public void setVisibleto(String visibleto) {
		this.visibleto = visibleto;
	}

	public String getAuthId() {
		return authId;
	}

	public void setAuthId(String authId) {
		this.authId = authId;
	}

	/**
	 * Every stored column except _id.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(KEY_TENANTID, tenantId);
		values.put(KEY_DATAID, dataId);
		values.put(KEY_OWNERS, owners);
		values.put(KEY_VISIBLETO, visibleto);
		values.put(KEY_AUTHID, authId);
		return values;
	}
}
