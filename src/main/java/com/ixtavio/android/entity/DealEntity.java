/*
 * Carries one deal record between a provider cursor row, ContentValues and JSON, and can be passed
 * as a Serializable extra. The KEY_ constants name both the columns and the JSON keys. The won
 * date is the only field reshaped on the way: it goes through DateTimeUtil.getDateString with
 * pattern yyyy-MM-dd when read from JSON and when written to ContentValues, but not when written
 * to JSON. Four further string fields exist only in memory and are never read from or written to
 * the cursor, ContentValues or JSON.
 */
package com.ixtavio.android.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.ixtavio.android.util.DateTimeUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DealEntity implements BaseColumns, Serializable {
    public static final Uri CONTENT_URI = Uri.parse("content://" + DealEntity.AUTHORITY + "/" + DealEntity.PATH);

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ixtavio.deal";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ixtavio.deal";

    public static final String AUTHORITY = "com.ixtavio.provider.DealProvider";

    public static final String PATH = "deal";

    /**
     * Resolves to "updatedat DESC". Rows are ordered by the stored text of updatedat, newest first
     * only if that text sorts the same way as the time it holds.
     */
    public static final String DEFAULT_SORT_ORDER = DealEntity.KEY_UPDATEDAT + " DESC";

    /**
     * String fields default to "", so a default-constructed deal writes empty strings rather than
     * nulls for every persisted column.
     */
    private String dealid = "";
    public static final String KEY_DEALID = "dealid";

    private String name = "";
    public static final String KEY_NAME = "name";

    private String background = "";
    public static final String KEY_BACKGROUND = "background";

    private String ownerid = "";
    public static final String KEY_OWNERID = "ownerid";

    private String amountplan = "";
    public static final String KEY_AMOUNTPLAN = "amountplan";

    private String dealtypeid = "";
    public static final String KEY_DEALTYPEID = "dealtypeid";

    private String dealtype = "";
    public static final String KEY_DEALTYPE = "dealtype";

    private String expecteddate = "";
    public static final String KEY_EXPECTEDDATE = "expecteddate";

    private String status = "";
    public static final String KEY_STATUS = "status";

    private String visibleto = "";
    public static final String KEY_VISIBLETO = "visibleto";

    private String createdat = "";
    public static final String KEY_CREATEDAT = "createdat";

    private String updatedat = "";
    public static final String KEY_UPDATEDAT = "updatedat";

    private String partyid = "";
    public static final String KEY_PARTYID = "partyid";

    private String partyName = "";
    public static final String KEY_PARTYNAME = "partyName";

    private String partyType = "";
    public static final String KEY_PARTYTYPE = "partyType";

    private String ownername = "";
    public static final String KEY_OWNERNAME = "ownername";

    private String wonDate = "";
    public static final String KEY_WONDATE = "wonDate";

    private String issync = "";
    public static final String KEY_ISSYNC = "issync";

    /**
     * These four have no initializer and start as null. They are not part of the cursor,
     * ContentValues or JSON mapping, so their values are lost on any round trip through the
     * provider or JSON, though they do survive Java serialization.
     */
    private String dealUserAdd;
    private String dealParty;
    private String dealState;
    private String dealProduct;

    public DealEntity() {
    }

    /**
     * Reads columns 1 to 18 by position and skips column 0. The query projection must match this
     * order exactly. A NULL column yields null in place of "".
     */
    public DealEntity(Cursor cursor) {
        this.dealid = cursor.getString(1);
        this.name = cursor.getString(2);
        this.background = cursor.getString(3);
        this.ownerid = cursor.getString(4);
        this.amountplan = cursor.getString(5);
        this.dealtypeid = cursor.getString(6);
        this.dealtype = cursor.getString(7);
        this.expecteddate = cursor.getString(8);
        this.status = cursor.getString(9);
        this.visibleto = cursor.getString(10);
        this.createdat = cursor.getString(11);
        this.updatedat = cursor.getString(12);
        this.partyid = cursor.getString(13);
        this.partyName = cursor.getString(14);
        this.partyType = cursor.getString(15);
        this.ownername = cursor.getString(16);
        this.wonDate = cursor.getString(17);
        this.issync = cursor.getString(18);
    }

    /**
     * Every key except wonDate is required. A missing one throws, and the exception is caught
     * below, so fields after it stay "".
     */
    public DealEntity(JSONObject jsonObj) {
        try {
            this.dealid = jsonObj.getString("dealid");
            this.name = jsonObj.getString("name");
            this.background = jsonObj.getString("background");
            this.ownerid = jsonObj.getString("ownerid");
            this.amountplan = jsonObj.getString("amountplan");
            this.dealtypeid = jsonObj.getString("dealtypeid");
            this.dealtype = jsonObj.getString("dealtype");
            this.expecteddate = jsonObj.getString("expecteddate");
            this.status = jsonObj.getString("status");
            this.visibleto = jsonObj.getString("visibleto");
            this.createdat = jsonObj.getString("createdat");
            this.updatedat = jsonObj.getString("updatedat");
            this.partyid = jsonObj.getString("partyid");
            this.partyName = jsonObj.getString("partyName");
            this.partyType = jsonObj.getString("partyType");
            this.ownername = jsonObj.getString("ownername");
            // isNull covers both an absent wonDate and JSON null, giving "" without calling the
            // date helper. Only a present value is passed to DateTimeUtil.getDateString with
            // pattern yyyy-MM-dd.
            if (jsonObj.isNull("wonDate")) {
                this.wonDate = "";
            } else {
                this.wonDate = DateTimeUtil.getDateString(jsonObj.getString("wonDate"), "yyyy-MM-dd");
            }

            // Read last, so any earlier missing key leaves issync at "".
            this.issync = jsonObj.getString("issync");
        } catch (JSONException e) {
            // Parsing errors are only printed. The caller receives a partly filled entity.
            e.printStackTrace();
        }
    }

    public String getName() {
        return this.name;
    }

    public void setName(String nname) {
        this.name = nname;
    }

    public String getBackground() {
        return this.background;
    }

    public void setBackground(String nbackground) {
        this.background = nbackground;
    }

    public String getAmountplan() {
        return this.amountplan;
    }

    public void setAmountplan(String nvalue) {
        this.amountplan = nvalue;
    }

    public String getExpecteddate() {
        return this.expecteddate;
    }

    public void setExpecteddate(String date) {
        this.expecteddate = date;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPartyid() {
        return partyid;
    }

    public void setPartyid(String partyid) {
        this.partyid = partyid;
    }

    public String getDealid() {
        return this.dealid;
    }

    public void setDealid(String kid) {
        this.dealid = kid;
    }

    public String getOwnerid() {
        return this.ownerid;
    }

    public void setOwnerid(String nownerId) {
        this.ownerid = nownerId;
    }

    public String getDealtypeid() {
        return dealtypeid;
    }

    public void setDealtypeid(String dealtypeid) {
        this.dealtypeid = dealtypeid;
    }

    public String getDealtype() {
        return this.dealtype;
    }

    public void setDealtype(String type) {
        this.dealtype = type;
    }

    public String getVisibleto() {
        return this.visibleto;
    }

    public void setVisibleto(String loginId) {
        this.visibleto = loginId;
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

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getPartyType() {
        return partyType;
    }

    public void setPartyType(String partyType) {
        this.partyType = partyType;
    }

    public String getOwnername() {
        return ownername;
    }

    public void setOwnername(String ownername) {
        this.ownername = ownername;
    }

    public String getWonDate() {
        return wonDate;
    }

    public void setWonDate(String wonDate) {
        this.wonDate = wonDate;
    }

    /**
     * Plain accessors for the in-memory-only field. A fresh entity returns null here, not "".
     */
    public String getDealUserAdd() {
        return dealUserAdd;
    }

    public void setDealUserAdd(String dealUserAdd) {
        this.dealUserAdd = dealUserAdd;
    }

    public String getDealParty() {
        return dealParty;
    }

    public void setDealParty(String dealParty) {
        this.dealParty = dealParty;
    }

    public String getDealState() {
        return dealState;
    }

    public void setDealState(String dealState) {
        this.dealState = dealState;
    }

    public String getDealProduct() {
        return dealProduct;
    }

    public void setDealProduct(String dealProduct) {
        this.dealProduct = dealProduct;
    }

    public String getIssync() {
        return issync;
    }

    public void setIssync(String issync) {
        this.issync = issync;
    }

    /**
     * Writes the eighteen persisted fields. Nothing is written for _id or for the four in-memory
     * fields.
     */
    public ContentValues toContentValues() {
        ContentValues initialValues = new ContentValues();
        initialValues.put(DealEntity.KEY_DEALID, this.dealid);
        initialValues.put(DealEntity.KEY_NAME, this.name);
        initialValues.put(DealEntity.KEY_BACKGROUND, this.background);
        initialValues.put(DealEntity.KEY_OWNERID, this.ownerid);
        initialValues.put(DealEntity.KEY_AMOUNTPLAN, this.amountplan);
        initialValues.put(DealEntity.KEY_DEALTYPEID, this.dealtypeid);
        initialValues.put(DealEntity.KEY_DEALTYPE, this.dealtype);
        initialValues.put(DealEntity.KEY_EXPECTEDDATE, this.expecteddate);
        initialValues.put(DealEntity.KEY_STATUS, this.status);
        initialValues.put(DealEntity.KEY_VISIBLETO, this.visibleto);
        initialValues.put(DealEntity.KEY_CREATEDAT, this.createdat);
        initialValues.put(DealEntity.KEY_UPDATEDAT, this.updatedat);
        initialValues.put(DealEntity.KEY_PARTYID, this.partyid);
        initialValues.put(DealEntity.KEY_PARTYNAME, this.partyName);
        initialValues.put(DealEntity.KEY_PARTYTYPE, this.partyType);
        initialValues.put(DealEntity.KEY_OWNERNAME, this.ownername);
        // The won date is passed through DateTimeUtil.getDateString again on the way into the
        // database, so the stored value is the helper's output for the current wonDate, which may
        // already have been formatted once by the JSON constructor.
        initialValues.put(DealEntity.KEY_WONDATE, DateTimeUtil.getDateString(this.wonDate, "yyyy-MM-dd"));
        initialValues.put(DealEntity.KEY_ISSYNC, this.issync);
        return initialValues;
    }

    /**
     * Uses the same keys the JSON constructor reads, so the result can be parsed back into a
     * DealEntity.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(DealEntity.KEY_DEALID, this.dealid);
            jsonObj.put(DealEntity.KEY_NAME, this.name);
            jsonObj.put(DealEntity.KEY_BACKGROUND, this.background);
            jsonObj.put(DealEntity.KEY_OWNERID, this.ownerid);
            jsonObj.put(DealEntity.KEY_AMOUNTPLAN, this.amountplan);
            jsonObj.put(DealEntity.KEY_DEALTYPEID, this.dealtypeid);
            jsonObj.put(DealEntity.KEY_DEALTYPE, this.dealtype);
            jsonObj.put(DealEntity.KEY_EXPECTEDDATE, this.expecteddate);
            jsonObj.put(DealEntity.KEY_STATUS, this.status);
            jsonObj.put(DealEntity.KEY_VISIBLETO, this.visibleto);
            jsonObj.put(DealEntity.KEY_CREATEDAT, this.createdat);
            jsonObj.put(DealEntity.KEY_UPDATEDAT, this.updatedat);
            jsonObj.put(DealEntity.KEY_PARTYID, this.partyid);
            jsonObj.put(DealEntity.KEY_PARTYNAME, this.partyName);
            jsonObj.put(DealEntity.KEY_PARTYTYPE, this.partyType);
            jsonObj.put(DealEntity.KEY_OWNERNAME, this.ownername);
            // Unlike toContentValues, wonDate is written as held, with no call to DateTimeUtil.
            jsonObj.put(DealEntity.KEY_WONDATE, this.wonDate);
            jsonObj.put(DealEntity.KEY_ISSYNC, this.issync);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

}
