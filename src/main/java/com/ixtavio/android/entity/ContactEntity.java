package com.ixtavio.android.entity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.io.Serializable;

/**
 * A contact or a company: both are rows of the "party" table, told apart by partytype ("contact"
 * or "company"). phone, email, address and websites hold JSON arrays of
 * entity/contact/PhoneEntity, EmailEntity, AddressEntity and WebsitesEntity; mainday holds the
 * important dates with their alerts. The sort key is stored in the column sort_key.
 */
public class ContactEntity implements BaseColumns, Serializable {

	public static final String PATH = "contacts";
	public static final String AUTHORITY = "com.ixtavio.provider.ContactProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ixtavio." + PATH;
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.ixtavio." + PATH;

	public static final String KEY_NAME = "name";
	public static final String KEY_SORT_KEY = "sort_key";
	public static final String KEY_COMPANYID = "companyid";
	public static final String KEY_COMPANYNAME = "companyname";
	public static final String KEY_TITLE = "title";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_IM = "im";
	public static final String KEY_ADDRESS = "address";
	public static final String KEY_PARTYTYPE = "partytype";
	public static final String KEY_WEBSITES = "websites";
	public static final String KEY_BACKGROUND = "background";
	public static final String KEY_PARTYFACE = "partyface";
	public static final String KEY_OWNERID = "ownerid";
	public static final String KEY_VISIBLETO = "visibleTo";
	public static final String KEY_CREATEDAT = "createdat";
	public static final String KEY_UPDATEDAT = "updatedat";
	public static final String KEY_ISSYNC = "issync";
	public static final String KEY_PARTYID = "partyid";
	public static final String KEY_MAINDAY = "mainday";

	private String name = "";
	private String sortKey = "";
	private String companyid = "";
	private String companyname = "";
	private String title = "";
	private String phone = "";
	private String email = "";
	private String im = "";
	private String address = "";
	private String partytype = "";
	private String websites = "";
	private String background = "";
	private String partyface = "";
	private String ownerid = "";
	private String visibleTo = "";
	private String createdat = "";
	private String updatedat = "";
	private String issync = "";
	private String partyid = "";
	private String mainDay = "";
	/**
	 * Not stored: the party's party_users rows as a JSON string to and from the server; null
	 * unless the sync sets it.
	 */
	private String partyUserAdd;

	public ContactEntity() {}

	/**
	 * Reads by position in the "party" table order (name 1, phone 6, partytype 10, partyface 13,
	 * visibleTo 15, partyid 19, mainday 20), which screens also read directly.
	 */
	public ContactEntity(Cursor cursor) {
		name = cursor.getString(1);
		sortKey = cursor.getString(2);
		companyid = cursor.getString(3);
		companyname = cursor.getString(4);
		title = cursor.getString(5);
		phone = cursor.getString(6);
		email = cursor.getString(7);
		im = cursor.getString(8);
		address = cursor.getString(9);
		partytype = cursor.getString(10);
		websites = cursor.getString(11);
		background = cursor.getString(12);
		partyface = cursor.getString(13);
		ownerid = cursor.getString(14);
		visibleTo = cursor.getString(15);
		createdat = cursor.getString(16);
		updatedat = cursor.getString(17);
		issync = cursor.getString(18);
		partyid = cursor.getString(19);
		mainDay = cursor.getString(20);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getCompanyid() {
		return companyid;
	}

	public void setCompanyid(String companyid) {
		this.companyid = companyid;
	}

	public String getCompanyname() {
		return companyname;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIm() {
		return im;
	}

	public void setIm(String im) {
		this.im = im;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPartytype() {
		return partytype;
	}

	public void setPartytype(String partytype) {
		this.partytype = partytype;
	}

	public String getWebsites() {
		return websites;
	}

	public void setWebsites(String websites) {
		this.websites = websites;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getPartyface() {
		return partyface;
	}

	public void setPartyface(String partyface) {
		this.partyface = partyface;
	}

	public String getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}

	public String getVisibleTo() {
		return visibleTo;
	}

	public void setVisibleTo(String visibleTo) {
		this.visibleTo = visibleTo;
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

	public String getIssync() {
		return issync;
	}

	public void setIssync(String issync) {
		this.issync = issync;
	}

	public String getPartyid() {
		return partyid;
	}

	public void setPartyid(String partyid) {
		this.partyid = partyid;
	}

	public String getMainDay() {
		return mainDay;
	}

	public void setMainDay(String mainDay) {
		this.mainDay = mainDay;
	}

	public String getPartyUserAdd() {
		return partyUserAdd;
	}

	public void setPartyUserAdd(String partyUserAdd) {
		this.partyUserAdd = partyUserAdd;
	}

	/**
	 * Every stored column except _id.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, name);
		values.put(KEY_SORT_KEY, sortKey);
		values.put(KEY_COMPANYID, companyid);
		values.put(KEY_COMPANYNAME, companyname);
		values.put(KEY_TITLE, title);
		values.put(KEY_PHONE, phone);
		values.put(KEY_EMAIL, email);
		values.put(KEY_IM, im);
		values.put(KEY_ADDRESS, address);
		values.put(KEY_PARTYTYPE, partytype);
		values.put(KEY_WEBSITES, websites);
		values.put(KEY_BACKGROUND, background);
		values.put(KEY_PARTYFACE, partyface);
		values.put(KEY_OWNERID, ownerid);
		values.put(KEY_VISIBLETO, visibleTo);
		values.put(KEY_CREATEDAT, createdat);
		values.put(KEY_UPDATEDAT, updatedat);
		values.put(KEY_ISSYNC, issync);
		values.put(KEY_PARTYID, partyid);
		values.put(KEY_MAINDAY, mainDay);
		return values;
	}
}
