/*
 * Base for screens that turn a saved filter choice into option lists and a SQL where clause.
 * Subclasses override getFilter and getWhere, which both take the same saved string. The shared
 * context backs the preference and content provider lookups for the logged-in user, and
 * getSelectKey turns a selection map into its keys.
 */
package com.ixtavio.android.viewmodel;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ixtavio.android.entity.OptionFilter;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseFilterViewModel
{
    public Context context;

    public BaseFilterViewModel(Context context)
    {
        this.context = context;
    }

    /**
     * Returns null unless a subclass overrides it, so callers that hold the base type must handle
     * a null list.
     */
    public List<OptionFilter>getFilter(String savedData)
    {
        return null;
    }

    /**
     * Returns null unless overridden, so no where clause is produced by the base class.
     */
    public String getWhere(String savedData)
    {
        return null;
    }

    /**
     * Reads the login name from preferences and returns the matching user's id from column 1 of
     * the projection. No row, or a null cursor, gives an empty string; the cursor is closed.
     */
    public String getUserId(){
        String userid="";
        SharedPreferences sharedPrefs =  context.getSharedPreferences(Constants.PREF, 0);
        String[] user_from =new String[]{"realname", "userid", "isdel", "isadmin"};
        String userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");
        ContentResolver cr=context.getContentResolver();
        // The login name is bound as a selection argument rather than concatenated, so it needs no
        // quote escaping.
        Cursor user_cursor= cr.query(UserEntity.CONTENT_URI, user_from, "name = ?", new String[]{userName}, null);
        if(user_cursor!=null){
            try{
                if(user_cursor.moveToFirst()){
                    userid=user_cursor.getString(1);
                }
            }finally{
                user_cursor.close();
            }
        }
        return userid;
    }

    /**
     * Collects every key in the map's iteration order and ignores the values, so {a=a, b=b} gives
     * [a, b]. A null map gives an empty list, never null, so callers can test size() directly.
     */
    public ArrayList<String> getSelectKey(Map<String,String> data){
        ArrayList<String> list=new ArrayList<>();
        if(data!=null){
            for (Map.Entry<String, String> entry: data.entrySet()) {
                list.add(entry.getKey());
            }
            return list;
        }

        return list;
    }
}
