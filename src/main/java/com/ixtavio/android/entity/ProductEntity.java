package com.ixtavio.android.entity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * A product, row of the "product" table served by ProductProvider.
 */
public class ProductEntity implements BaseColumns {

	public static final String PATH = "product";
	public static final String AUTHORITY = "com.ixtavio.provider.ProductProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ixtavio." + PATH;
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.ixtavio." + PATH;

	public static final String KEY_PRODUCTID = "productid";
	public static final String KEY_NAME = "name";
	public static final String KEY_STANDARD = "standard";
	public static final String KEY_PRICE = "price";
	public static final String KEY_NOTE = "note";
	public static final String KEY_CREATEDATE = "createdate";
	public static final String KEY_UPDATEDATE = "updatedate";
	public static final String KEY_CREATEUSERID = "createuserid";
	public static final String KEY_UPDATEUSERID = "updateuserid";
	public static final String KEY_ISSYNC = "issync";

	private String productid = "";
	private String name = "";
	private String standard = "";
	private String price = "";
	private String note = "";
	private String createdate = "";
	private String updatedate = "";
	private String createuserid = "";
	private String updateuserid = "";
	private String issync = "";

	public ProductEntity() {}

	/**
	 * Reads by position in ProductProvider's column order.
	 */
	public ProductEntity(Cursor cursor) {
		productid = cursor.getString(1);
		name = cursor.getString(2);
		standard = cursor.getString(3);
		price = cursor.getString(4);
		note = cursor.getString(5);
		createdate = cursor.getString(6);
		updatedate = cursor.getString(7);
		createuserid = cursor.getString(8);
		updateuserid = cursor.getString(9);
		issync = cursor.getString(10);
	}

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStandard() {
		return standard;
	}

	public void setStandard(String standard) {
		this.standard = standard;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getUpdatedate() {
		return updatedate;
	}

	public void setUpdatedate(String updatedate) {
		this.updatedate = updatedate;
	}

	public String getCreateuserid() {
		return createuserid;
	}

	public void setCreateuserid(String createuserid) {
		this.createuserid = createuserid;
	}

	public String getUpdateuserid() {
		return updateuserid;
	}

	public void setUpdateuserid(String updateuserid) {
		this.updateuserid = updateuserid;
	}

	public String getIssync() {
		return issync;
	}

	public void setIssync(String issync) {
		this.issync = issync;
	}

	/**
	 * Every stored column except _id.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(KEY_PRODUCTID, productid);
		values.put(KEY_NAME, name);
		values.put(KEY_STANDARD, standard);
		values.put(KEY_PRICE, price);
		values.put(KEY_NOTE, note);
		values.put(KEY_CREATEDATE, createdate);
		values.put(KEY_UPDATEDATE, updatedate);
		values.put(KEY_CREATEUSERID, createuserid);
		values.put(KEY_UPDATEUSERID, updateuserid);
		values.put(KEY_ISSYNC, issync);
		return values;
	}
}
