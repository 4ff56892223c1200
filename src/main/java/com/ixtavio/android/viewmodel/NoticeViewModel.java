/*
 * Counts unread rows in notice_info whose noticeType is one of eight fixed values. Each instance
 * opens its own DatabaseHelper on the given context.
 */
package com.ixtavio.android.viewmodel;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ixtavio.android.dao.DatabaseHelper;
import com.ixtavio.android.util.Constants;

public class NoticeViewModel {
	private Context context;
	private DatabaseHelper mOpenHelper;
	private SharedPreferences sharedPrefs;
	
	public NoticeViewModel(Context ctx) {
		this.context = ctx;
		mOpenHelper = new DatabaseHelper(ctx);
		sharedPrefs = ctx.getSharedPreferences(Constants.PREF, ctx.MODE_PRIVATE);
	}
	//获取通知总数
    public Integer getNoticeCount(){
        // The result is the cursor's row count and stays 0 if the query throws. Notices of any
        // type outside the listed eight are never counted.
        Integer result = 0;
        
        sharedPrefs.getString(Constants.PREF_USERNAME, "");
        Cursor cursor = null;
        //通知数
        String sql = "select _id from notice_info where status='UNREAD' and noticeType in ('@note' ,'@comment' ,'@taskscomment','tasks_allot' ,'note' ,'taskscomment','sysnotice','tasks_finish')";
        try {
            cursor = mOpenHelper.getReadableDatabase().rawQuery(sql, null);
            result  = cursor.getCount();
           
        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return result;
    }
}
