/*
 * Collects the deals linked to one party and turns each row into a SubDeal. A deal is linked
 * either directly through its partyid or through the deal_party join table. For each deal, a
 * second ContentResolver query looks up its category row to fill categoryColor. Columns are read
 * by position from queries with a null projection, so the field values depend on the column order
 * those providers return.
 */
package com.ixtavio.android.viewmodel;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.ixtavio.android.entity.CategoryEntity;
import com.ixtavio.android.entity.DealEntity;
import com.ixtavio.android.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

public class SubDealViewModel {
    private Context context;

    public SubDealViewModel(Context context) {
        this.context = context;
    }

    public List<SubDeal> loadData(String subjectid) {
        List<SubDeal> results = new ArrayList<SubDeal>();
        ContentResolver contentResolver = this.context.getContentResolver();
        // String.valueOf keeps a null id matching the literal 'null' as before
        String subjectArg = String.valueOf(subjectid);
        // Both placeholders take the same id, so a deal matches when its own partyid equals it or
        // when any deal_party row links it to that party.
        Cursor cursor = contentResolver.query(DealEntity.CONTENT_URI, null, "(partyid = ? or  dealid in (select dealid from  deal_party where partyid  = ?))"+" ",new String[]{subjectArg, subjectArg}, null);

        // Rows are visited by position from 0 to getCount() - 1, and the deal cursor is closed
        // only after the loop finishes.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            SubDeal dealEntity = new SubDeal();
            dealEntity.name = cursor.getString(2);
            dealEntity.rid = cursor.getString(1);
            dealEntity.dealType=cursor.getString(7);
            dealEntity.dealTypeId=cursor.getString(6);
            dealEntity.amount=cursor.getString(5);
            dealEntity.status=cursor.getString(9);
            // Both dates are reformatted by DateTimeUtil with the yyyy-MM-dd pattern before being
            // stored as strings.
            dealEntity.createDat=DateTimeUtil.getDateString(cursor.getString(11),"yyyy-MM-dd");
            dealEntity.wonDate=DateTimeUtil.getDateString(cursor.getString(17),"yyyy-MM-dd");

            Cursor categoryCursor = null;
            try {
                // The category lookup keys on dealTypeId. Any exception is printed and swallowed,
                // so the deal is still added, with categoryColor left null.
                categoryCursor = context.getContentResolver().query(
                        CategoryEntity.CONTENT_URI, null,
                        "categoryid = ?",
                        new String[]{dealEntity.dealTypeId}, null);
                // Only the first matching category row is used. With no match, categoryColor stays
                // null.
                if (categoryCursor.moveToFirst()) {
                    dealEntity.categoryColor = categoryCursor.getString(4);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (categoryCursor != null)
                    categoryCursor.close();
            }
            results.add(dealEntity);
        }
        cursor.close();

        return results;
    }


    /**商机实体类
     */
    public static class SubDeal {

        //商机名称
        public String name;
        //商机id
        public String rid;
        /**
         * These fields hold raw cursor strings, except createDat and wonDate, which hold the
         * reformatted dates, and categoryColor, which comes from the category table.
         */
        public String dealType;
        public String dealTypeId;
        public String amount;
        public String status;
        public String createDat;
        public String wonDate;
        public String categoryColor;
    }
}
