/*
 * Deletes an activity record ("action") from the local content provider by its latestactivityid.
 * Whether the server must be told is decided by comparing the record's creation time with the last
 * sync time kept in shared preferences. Records created after that time are removed locally only.
 * Older ones are deleted on the server first, and locally only once the server succeeds. Also
 * offers a plain local delete and an existence check on the same column.
 */
package com.ixtavio.android.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ixtavio.android.api.DeleteSyncAPI;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.entity.ActionEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.NetworkStateUtil;

public class ActionBusiness {
	
	private Context context;
	private SharedPreferences sharedPrefs;
	
	public ActionBusiness(Context context){
		this.context = context;
		sharedPrefs = context.getSharedPreferences(Constants.PREF, 0);
	}
	
	/** 删除一条动态 **/
	public Result deleteAction(String activityid) {
		Result result;
		Cursor cursor = context.getContentResolver().query(ActionEntity.CONTENT_URI, null, "latestactivityid = ? ",
				new String[]{activityid}, null);
		if(cursor != null && cursor.moveToFirst()){
			ActionEntity action = new ActionEntity(cursor);
			cursor.close();
			String createTime = action.getCreatedat();
			String pref_syncTime = sharedPrefs.getString(Constants.PREF_ACTION_SYNCTIME, "2010-10-01 00:00:00");
			// 添加的数据还没有同步到服务器
			int compareResult = createTime.compareTo(pref_syncTime);
			if(compareResult > 0){
				deleteActionDB(activityid);
				return Result.success("删除成功");
			}else{
				if (NetworkStateUtil.checkNetworkInfo2(context)) {
					String talkKey = sharedPrefs.getString(Constants.PREF_TICKETID, null);
					DeleteSyncAPI api = new DeleteSyncAPI(context);
					result = api.delete(talkKey, activityid, "activity");
					// 如果同步服务器删除成功，本地删除
					if(result.isSuccess()){
						deleteActionDB(activityid);
						return Result.success("删除成功");
					} else{
						return Result.fail(result.getMsg(), "-1");
					}
				}else{
					return Result.fail("网络问题，请稍后重试！", "-1");
				}
			}
		}else{
			// Reached both for a null cursor and for a query that matched no row.
			if(cursor != null){
				cursor.close();
			}
			return Result.fail("删除错误", "-1");
		}
	}
	
	public void deleteActionDB(String latestactivityid){
		context.getContentResolver().delete(ActionEntity.CONTENT_URI, "latestactivityid = ? ",
				new String[]{latestactivityid});
	}
	
	/** 查看本地数据库是否存在该动态 **/
	public boolean isExist(String latestactivityid){
		Cursor cursor = context.getContentResolver().query(ActionEntity.CONTENT_URI, null, "latestactivityid = ? ",
				new String[]{latestactivityid}, null);
		int count = cursor.getCount();
		cursor.close();
		if(count > 0){
			return true;
		}
		return false;
	}
	
}
