package com.ixtavio.android.entity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product line of a deal, row of the "deal_product_detail" table. It travels inside the deal as a
 * JSON string (dealProduct), read back with the JSONObject constructor.
 */
public class DealProductEntity implements BaseColumns {

	public static final String PATH = "dealproducts";
	public static final String AUTHORITY = "com.ixtavio.provider.DealProductProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ixtavio." + PATH;
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.ixtavio." + PATH;

	public static final String KEY_DEALPRODUCTID = "dealproductid";
	public static final String KEY_DEALID = "dealid";
	public static final String KEY_PRODUCTID = "productid";
	public static final String KEY_NAME = "name";
	public static final String KEY_PRICE = "price";
	public static final String KEY_QUANTITY = "quantity";
	public static final String KEY_AMOUNT = "amount";
	public static final String KEY_CREATEDATE = "createdate";
	public static final String KEY_UPDATEDATE = "updatedate";
	public static final String KEY_ISSYNC = "issync";

	private String dealproductid = "";
	private String dealid = "";
	private String productid = "";
	private String name = "";
	private String price = "";
	private String quantity = "";
	private String amount = "";
	private String createdate = "";
	private String updatedate = "";
	private String issync = "";

	public DealProductEntity() {}

	/**
	 * Reads by position in the "deal_product_detail" table order (name 4, price 6, quantity 7).
	 */
	public DealProductEntity(Cursor cursor) {
		dealproductid = cursor.getString(1);
		dealid = cursor.getString(2);
		productid = cursor.getString(3);
		name = cursor.getString(4);
		price = cursor.getString(6);
		quantity = cursor.getString(7);
		amount = cursor.getString(8);
		createdate = cursor.getString(9);
		updatedate = cursor.getString(10);
		issync = cursor.getString(11);
	}

	/**
	 * Reads a product line the server echoes inside a deal's dealProduct string, keyed like the
	 * bean getters; a missing or null key gives "".
	 */
	public DealProductEntity(JSONObject jsonObj) {
		try {
			dealproductid = jsonObj.isNull("dealproductid") ? ""
					: jsonObj.getString("dealproductid");
			dealid = jsonObj.isNull("dealid") ? "" : jsonObj.getString("dealid");
			productid = jsonObj.isNull("productid") ? "" : jsonObj.getString("productid");
			name = jsonObj.isNull("name") ? "" : jsonObj.getString("name");
			price = jsonObj.isNull("price") ? "" : jsonObj.getString("price");
			quantity = jsonObj.isNull("quantity") ? "" : jsonObj.getString("quantity");
			amount = jsonObj.isNull("amount") ? "" : jsonObj.getString("amount");
			createdate = jsonObj.isNull("createdate") ? "" : jsonObj.getString("createdate");
			updatedate = jsonObj.isNull("updatedate") ? "" : jsonObj.getString("updatedate");
			issync = jsonObj.isNull("issync") ? "" : jsonObj.getString("issync");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getDealproductid() {
		return dealproductid;
	}

	public void setDealproductid(String dealproductid) {
		this.dealproductid = dealproductid;
	}

	public String getDealid() {
		return dealid;
	}

	public void setDealid(String dealid) {
		this.dealid = dealid;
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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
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
		values.put(KEY_DEALPRODUCTID, dealproductid);
		values.put(KEY_DEALID, dealid);
		values.put(KEY_PRODUCTID, productid);
		values.put(KEY_NAME, name);
		values.put(KEY_PRICE, price);
		values.put(KEY_QUANTITY, quantity);
		values.put(KEY_AMOUNT, amount);
		values.put(KEY_CREATEDATE, createdate);
		values.put(KEY_UPDATEDATE, updatedate);
		values.put(KEY_ISSYNC, issync);
		return values;
	}
}
