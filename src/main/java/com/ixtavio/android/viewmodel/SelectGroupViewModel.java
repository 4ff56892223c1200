/*
 * Loads every row of the groups table through a DatabaseHelper into a list of UserData objects and
 * exposes that list. The list is created once with the object. loadData refills it and getItems
 * hands out that same instance, so a caller holding the list sees each reload.
 */
package com.ixtavio.android.viewmodel;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixtavio.android.dao.DatabaseHelper;
import com.ixtavio.android.entity.UserData;
import com.ixtavio.android.util.HanziToPinyin;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupViewModel {
    private Context context;
    private DatabaseHelper mOpenHelper;
    private List<UserData> items = new ArrayList<UserData>();

    public List<UserData> getItems() {
        return items;
    }

    public SelectGroupViewModel(Context context) {
        this.context = context;
        this.mOpenHelper = new DatabaseHelper(context);
    }

    public void loadData() {
        // Clearing first makes each call replace the previous contents. If a later row throws, the
        // rows read before the exception stay in the list.
        items.clear();
        Cursor cur = null;
        try {
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            String departmentsql ="select name,groupid from groups";
            cur = db.rawQuery(
                    departmentsql,
                    null);
            while (cur.moveToNext()) {
                UserData item = new UserData();
                // The group name and group id go into realName and userId, and pinyin is derived
                // from the name by HanziToPinyin.
                item.realName = cur.getString(0);
                item.userId = cur.getString(1);
                item.pinyin = HanziToPinyin.getPinYin(item.realName);
                items.add(item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
        }
    }
}
