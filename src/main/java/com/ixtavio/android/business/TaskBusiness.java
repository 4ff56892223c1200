/*
 * Handles local task lifecycle: deletion that first asks the server for tasks that may already be
 * synced, deletion driven by sync, completion, due-date bucketing and permission checks.
 * deleteTask and deleteTask4Sync both remove comments, cancel alarms when alertat is set, and end
 * in deleteTaskDB, which clears completion actions, authority rows and then the task row.
 * completeTask marks the task finished, inserts an action row and may start FinishTask, an
 * AsyncTask that syncs tasks and then actions while a notification is shown. The shared
 * preferences supply the ticket id, the last task sync time and the auto-sync flags read along
 * these paths.
 */
package com.ixtavio.android.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixtavio.android.R;
import com.ixtavio.android.api.ActionSyncAPI;
import com.ixtavio.android.api.DeleteSyncAPI;
import com.ixtavio.android.api.TaskSyncAPI;
import com.ixtavio.android.entity.ActionEntity;
import com.ixtavio.android.entity.AuthorityEntity;
import com.ixtavio.android.entity.TaskCommentEntity;
import com.ixtavio.android.entity.TaskEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.NetworkStateUtil;
import com.ixtavio.android.util.NotificationHelper;
import com.ixtavio.android.util.UUIDUtil;

import java.util.Date;

/** 
 * 描述：处理任务的业务类
 */
public class TaskBusiness {
	private Context context;
	/**
	 * Opened from Constants.PREF in private mode (0). It is read for the ticket id, the last task
	 * sync time and the Wi-Fi and mobile auto-sync flags.
	 */
	private SharedPreferences sharedPrefs; 
	
	public TaskBusiness(Context context) {
		this.context = context;
		sharedPrefs = context.getSharedPreferences(Constants.PREF, 0);
	}

	/**
	 * 删除任务（包括关联的comment表）
	 * 如果操作的是本地数据（动作时间是在系统同步时间之后），则直接删除本地数据。
	 * 如果操作不是本地数据（动作时间是在系统同步时间之前），则同步给服务器，服务器删除成功后，再删除本地数据。
	 */
	public com.ixtavio.android.async.Result deleteTask(String taskid) {
		// The server delete runs first for a synced task; only then are the comments removed, any
		// alarm cancelled and the local rows deleted.
		Cursor cursor = context.getContentResolver().query(TaskEntity.CONTENT_URI, null, "taskid = ? ", new String[]{taskid}, null);
		if(cursor!=null && cursor.moveToFirst()){
			TaskEntity entity = new TaskEntity(cursor);
			// The cursor is closed here on the found path, so the else branch closes it only when
			// no row matched.
			cursor.close();
			String status = entity.getStatus();
			String createTime = entity.getCreatedat();//任务的创建时间
			String pref_syncTime = sharedPrefs.getString(Constants.PREF_TASK_SYNCTIME, "2010-10-01 00:00:00");//系统保存的最近同步时间
			// Timestamps are compared as text, which orders them correctly only when createdat
			// uses the same fixed-width date-time layout as the stored sync time. A result of 0,
			// meaning created exactly at the sync time, also counts as already on the server.
			int compareResult = createTime.compareTo(pref_syncTime);//判断创建时间是否在最近同步时间之后
			if(compareResult<=0){//如果在同步操作之前，需要同步服务器删除操作
				//如果删除的不是本地数据，需要同步给服务器
				if (NetworkStateUtil.checkNetworkInfo2(context)) {
					String ticketId = sharedPrefs.getString(Constants.PREF_TICKETID, null);
					DeleteSyncAPI service = new DeleteSyncAPI(context);
					// Comments, the alarm and local rows are removed only after the server reports
					// success, so a failed or offline delete leaves the task fully present locally.
					com.ixtavio.android.async.Result result = service.delete(ticketId, taskid, "task");
					// Comments, alarms and local rows are left untouched on a server failure, and
					// the server's message is passed back with code "-1".
					if (!result.isSuccess()) {
					    return com.ixtavio.android.async.Result.fail(result.getMsg(), "-1");
					}
				} else {
				    // A synced task with no network is not deleted locally at all; the caller gets
				    // code "-1".
				    return com.ixtavio.android.async.Result.fail("网络问题，请稍后重试！", "-1");
				}
			}
			
			// Each comment goes through TaskCommentBusiness.deleteTaskComment one by one, newest
			// first, rather than through one bulk delete, so that method's own per-comment
			// handling applies.
			Cursor cursor_taskcomment = context.getContentResolver().query(TaskCommentEntity.CONTENT_URI, null, "parentid = ? ", new String[]{taskid}, "createdat DESC");
			cursor_taskcomment.moveToFirst();
			while(!cursor_taskcomment.isAfterLast()){
				TaskCommentEntity taskcomment = new TaskCommentEntity(cursor_taskcomment);
				TaskCommentBusiness tb = new TaskCommentBusiness(context);
				tb.deleteTaskComment(taskcomment.getTaskcommentid());
				cursor_taskcomment.moveToNext();
			}
			cursor_taskcomment.close();
			
			if(!TextUtils.isEmpty(entity.getAlertat())){//取消提醒
				RemindBusiness rb = new RemindBusiness(context);
				rb.cancelAlarmsForTask(taskid);
			}
			// status was read before any deletion, so deleteTaskDB still knows whether this task's
			// action rows must go.
			deleteTaskDB(taskid, status);
			return com.ixtavio.android.async.Result.success("删除成功");
		} else {
		    cursor.close();
		    return com.ixtavio.android.async.Result.fail("删除错误", "-1");
		}
	}
	
	/**
	 * 删除本地任务表数据
	 * 如果任务状态为完成，在动态表中删除关联记录。
	 * 然后，删除任务关联用户表数据
	 * 最后，在任务表中删除这条任务的记录
	 * @param status 该任务的状态
	 */
	private void deleteTaskDB(String taskId, String status) {
		// Only finished tasks have action rows removed, matching completeTask, which inserts an
		// action whose parentid is the task id.
		if("finish".equals(status)){
			context.getContentResolver().delete(ActionEntity.CONTENT_URI, "parentid = ? ", new String[]{taskId});
		}
		//删除任务关联用户表数据
		Cursor cursor_authority = context.getContentResolver().query(AuthorityEntity.CONTENT_URI, null, "dataId = ? ", new String[]{taskId}, null);
		cursor_authority.moveToFirst();
		while(!cursor_authority.isAfterLast()){
			// Each pass issues the same delete by dataId, so the first pass removes every
			// authority row for the task and later passes match nothing.
			context.getContentResolver().delete(AuthorityEntity.CONTENT_URI, "dataId = ? ", new String[]{taskId});
			cursor_authority.moveToNext();
		}
		cursor_authority.close();
		// The task row is removed last, after its dependent rows.
		context.getContentResolver().delete(TaskEntity.CONTENT_URI, "taskid = ? ", new String[]{taskId});
	}
	
	/**
	 * Used when sync removes a task. There is no server call and no sync-time check, and comments
	 * go through deleteTaskCommentDB4Sync instead of deleteTaskComment. An unknown task id only
	 * closes the cursor.
	 */
	public void deleteTask4Sync(String taskId) {
		Cursor cursor = context.getContentResolver().query(TaskEntity.CONTENT_URI, null, "taskid = ? ", new String[]{taskId}, null);
		if(cursor!=null && cursor.moveToFirst()){
			TaskEntity entity = new TaskEntity(cursor);
			Cursor cursor_taskcomment = context.getContentResolver().query(TaskCommentEntity.CONTENT_URI, null, "parentid = ? ", new String[]{taskId}, "createdat DESC");
			cursor_taskcomment.moveToFirst();
			while(!cursor_taskcomment.isAfterLast()){
				TaskCommentEntity taskcomment = new TaskCommentEntity(cursor_taskcomment);
				TaskCommentBusiness tb = new TaskCommentBusiness(context);
				tb.deleteTaskCommentDB4Sync(taskcomment.getTaskcommentid());
				cursor_taskcomment.moveToNext();
			}
			cursor_taskcomment.close();
			
			if(!TextUtils.isEmpty(entity.getAlertat())){//取消提醒
				RemindBusiness rb = new RemindBusiness(context);
				rb.cancelAlarmsForTask(taskId);
			}
			String status = entity.getStatus();
			deleteTaskDB(taskId, status);
		}
		if(cursor!=null) cursor.close();
	}
	
	/**
	 * 获取任务的状态（今天、明天、本周等）
	 */
	public String getDueatType(String taskid){
		// Each bucket is tested by its own query on the same task id, in the order overdue, today,
		// tomorrow, this week, next week, later, finished. The first match wins, and an empty
		// string means none matched.
		String today = DateTimeUtil.getToday();//获得当天的值
		String tomorrow = DateTimeUtil.getTomorrow();//获得明天的值
		String thieWeek = DateTimeUtil.getCurrentWeekday();
		String nextWeek = DateTimeUtil.getNextSunday();//获取下周末的时间
		String[] selectionArgs = new String[]{taskid};
		
		String dueType = "";
		// Dates are joined with " 00:00:00" or " 24:00:00" and compared with dueat as text. For a
		// day D, the range dueat >= "D 00:00:00" and < "D 24:00:00" covers every time from D
		// 00:00:00 through D 23:59:59.
		String selection = "taskid = ? and status = 'unfinish' " +
				"and dueat < '" + today + " 00:00:00'";
		Cursor outdate_cursor = context.getContentResolver().query(TaskEntity.CONTENT_URI, null, selection, selectionArgs, null);
		if (outdate_cursor.moveToFirst()) {
			dueType = "已过期";
		} else {
			selection = "taskid = ? and status = 'unfinish' " +
					"and dueat >= '" + today + " 00:00:00' " +
					"and dueat < '" + today + " 24:00:00'";
			Cursor today_cursor = context.getContentResolver().query(TaskEntity.CONTENT_URI, null, selection, selectionArgs, null);
			if (today_cursor.moveToFirst()) {
				dueType = "今天";
			} else {
				selection = "taskid = ? and status = 'unfinish' " +
						"and dueat >= '" + tomorrow + " 00:00:00' " +
						"and dueat < '" + tomorrow + " 24:00:00'";
				Cursor tomorrow_cursor = context.getContentResolver().query(TaskEntity.CONTENT_URI, null, selection, selectionArgs, null);
				if (tomorrow_cursor.moveToFirst()) {
					dueType = "明天";
				} else {
					selection = "taskid = ? and status = 'unfinish' " +
							"and dueat > '" + tomorrow + " 24:00:00' " +
							"and dueat < '" + thieWeek + " 24:00:00'";
					Cursor thisweek_cursor = context.getContentResolver().query(TaskEntity.CONTENT_URI, null, selection, selectionArgs, null);
					if (thisweek_cursor.moveToFirst()) {
						dueType = "本周";
					} else {
						selection = "taskid = ? and status = 'unfinish' " +
								"and dueat > '" + thieWeek + " 24:00:00' " +
								"and dueat < '" + nextWeek + " 24:00:00'";
						Cursor nextweek_cursor = context.getContentResolver().query(TaskEntity.CONTENT_URI, null, selection, selectionArgs, null);
						if (nextweek_cursor.moveToFirst()) {
							dueType = "下周";
						} else {
							selection = "taskid = ? and status = 'unfinish' " +
									"and dueat > '" + nextWeek + " 24:00:00'";
							Cursor specify_cursor = context.getContentResolver().query(TaskEntity.CONTENT_URI, null, selection, selectionArgs, null);
							if (specify_cursor.moveToFirst()) {
								dueType = "更迟的";
							} else {
								// A finished task is checked only after every unfinished bucket
								// failed. An unfinished task with a null dueat fails every SQL
								// comparison and gets "".
								selection = "taskid = ? and status = 'finish'";
								Cursor finish_cursor = context.getContentResolver().query(TaskEntity.CONTENT_URI, null, selection, selectionArgs, null);
								if (finish_cursor.moveToFirst()) {
									dueType = "已完成";
								}
								finish_cursor.close();
							}
							specify_cursor.close();
						}
						nextweek_cursor.close();
					}
					thisweek_cursor.close();
				}
				tomorrow_cursor.close();
			}
			today_cursor.close();
		}
		outdate_cursor.close();
		return dueType;
	}
	
	/**
	 * 完成任务，修改状态为finish，插入一条动态记录，同步
	 */
	public void completeTask(String taskid){
		// Precondition: a task row with this id exists, since the entity is built from the first
		// row.
		Cursor cursor = context.getContentResolver().query(TaskEntity.CONTENT_URI, null, "taskid = ? ", new String[]{taskid}, null);
		cursor.moveToFirst();
		TaskEntity entity = new TaskEntity(cursor);
		cursor.close();
		entity.setStatus("finish");
		// finishat and updatedat share this one timestamp. The action row below takes its own,
		// separately read time.
		String date = DateTimeUtil.format(new Date());
		entity.setFinishat(date);
		entity.setUpdatedat(date);
		context.getContentResolver().update(TaskEntity.CONTENT_URI, entity.toContentValues(), "taskid = ? ", new String[]{taskid});
		// 完成的任务不再提醒（同步后重建提醒时也只取未完成的任务）
		new RemindBusiness(context).cancelAlarmsForTask(taskid);
		
		//插入此条动态记录
		ActionEntity action = new ActionEntity();
		String actionDate = DateTimeUtil.format(new Date());
		
		action.setLatestactivityid(UUIDUtil.getUUID());
		action.setActivitystatus("finish");
		action.setActivitytype("task");
		// Content, subject and owner are copied from the task entity read above.
		action.setActivitycontent(entity.getBody());
		action.setSubjectid(entity.getSubjectid());
		action.setSubjecttype(entity.getSubjectType());
		action.setSubjectname(entity.getSubjectName());
		action.setSubjectface("");//无头像地址
		action.setOwnerid(entity.getOwnerid());
		action.setOwnername(entity.getOwnername());
		
		action.setUpdatedat(actionDate);
		action.setCreatedat(actionDate);
		
		// parentid ties the action to the task so that deleteTaskDB can remove it if this finished
		// task is later deleted.
		action.setParentid(taskid);
		action.setActivitydate(actionDate);
		action.setActivitycreate(entity.getCreateUserId());
		
		context.getContentResolver().insert(ActionEntity.CONTENT_URI, action.toContentValues());
		
		//完成任务成功，接着调用同步任务方法
		FinishTask_wifiAutoSync();
	}
	
	/**
	 * 这里是完成任务后，调用同步的方法。
	 * 这里使用sharedPrefs中wifi和非wifi选项，进行判断设置。
	 */
	private void FinishTask_wifiAutoSync(){
		boolean auto_sync = false;
        boolean network_state = false;
        // Wi-Fi auto-sync defaults to on and mobile to off.
        boolean flag_wifi = sharedPrefs.getBoolean(Constants.PREF_WIFI_AUTO, true);
        boolean flag_no_wifi = sharedPrefs.getBoolean(Constants.PREF_NO_WIFI_AUTO, false);
        if (flag_wifi || flag_no_wifi){
            auto_sync = true;
        }
        if (auto_sync){
            // Both flags on: any connection counts, via checkNetworkInfo2. Wi-Fi only: checkWifi.
            // Mobile only: checkMobile. Both off: no sync is attempted.
            if (flag_wifi && flag_no_wifi){
                network_state = NetworkStateUtil.checkNetworkInfo2(this.context.getApplicationContext());
            } else if (flag_wifi && !flag_no_wifi){
                network_state = NetworkStateUtil.checkWifi(this.context.getApplicationContext());
            } else if (!flag_wifi && flag_no_wifi){
                network_state = NetworkStateUtil.checkMobile(this.context.getApplicationContext());
            }
        	if(network_state == true){
        		// A new FinishTask is built for each run, since an AsyncTask instance can execute
        		// only once.
        		new FinishTask().execute();
        	}
        }
	}
	
	/**
	 * 完成任务后，开启线程同步任务
	 */
	private class FinishTask extends AsyncTask<String, Void, com.ixtavio.android.async.Result> {
        
        /**
         * Created in onPreExecute and completed in onPostExecute, so each FinishTask run drives
         * one notification.
         */
        private NotificationHelper mNotificationHelper;
        
        @Override
        protected void onPreExecute() {
            //run in UI thread
            mNotificationHelper = new NotificationHelper(context);
            mNotificationHelper.createNotification();
        }
 
        @Override
        protected com.ixtavio.android.async.Result doInBackground(
                String... mParams) { //run in background thread 
            TaskSyncAPI service = new TaskSyncAPI(context.getApplicationContext());
            String ticketId = sharedPrefs.getString(Constants.PREF_TICKETID, null);
            // The task sync result is not kept. Only the action sync result reaches onPostExecute,
            // so a task sync failure shows no toast by itself.
            service.syncTask(ticketId);
            ActionSyncAPI actionS = new ActionSyncAPI(context.getApplicationContext());
            return actionS.syncAction(ticketId);
        }
 
        @Override
        protected void onPostExecute(com.ixtavio.android.async.Result result) { //run in UI thread after doInBackground
        	if(!result.isSuccess()){
        		// Codes "2002" and "2003" show the fixed sync-error string resource; any other
        		// failure shows the message carried in the result.
        		if("2002".equals(result.getCode())||"2003".equals(result.getCode())){
     		      Toast.makeText(context.getApplicationContext(), R.string.common_sync_error, Toast.LENGTH_SHORT).show();      	
     		   }else {
     			   Toast.makeText(context.getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();  
        		   }
        	}
            // The notification is completed whether the sync succeeded or failed.
            mNotificationHelper.completed();
        }
 
    }
	
	/**
	 * 判断删除任务权限
	 */
	public boolean getTaskDeleteAuthority(String ownerId, String createUserId, String userid, String isDel, String isAdmin){
		// isDel must be "Y" in any case; after that, isAdmin "0" or "1", or a user who is the
		// owner or the creator, grants deletion. Example: isDel "y", isAdmin "2", userid equal to
		// createUserId gives true; isDel "N" gives false whatever the rest.
		boolean deleteAuthority = false;
		if ("Y".equalsIgnoreCase(isDel)) {
			if ("0".equals(isAdmin) || "1".equals(isAdmin)) {
				// 系统管理员或管理员拥有删除权限
				deleteAuthority = true;
			} else if (userid.equals(ownerId) || userid.equals(createUserId)) {
				// 负责人和创建者拥有删除权限
				deleteAuthority = true;
			}
		}
		return deleteAuthority;
	}
	
	/**
	 * 判断更新任务权限
	 */
	public boolean getTaskUpdateAuthority(String ownerId, String createUserId, String userId, String isAdmin){
		// Same admin, owner or creator rule as deletion, but without the isDel gate. userId must
		// be non-null whenever isAdmin is neither "0" nor "1", since equals is called on it.
		boolean updateAuthority = false;
		if ("0".equals(isAdmin) || "1".equals(isAdmin)) {
			// 系统管理员或管理员拥有更新权限
			updateAuthority = true;
		} else if (userId.equals(ownerId) || userId.equals(createUserId)) {
			// 负责人和创建者拥有更新权限
			updateAuthority = true;
		}
		return updateAuthority;
	}
	
	/**
	 * 判断 Task 是否存在
	 */
	public boolean isExist(String taskId) {
		
		Cursor cursor = context.getContentResolver().query(TaskEntity.CONTENT_URI, null, "taskid = ? ", new String[]{taskId}, null);
		int recordNum = cursor.getCount();
		cursor.close();
		// True when at least one task row has this id.
		return recordNum>0?true:false;
	}
	
	
	public boolean getTaskFinishAuthority(String ownerId, String createUserId, String userId, String isAdmin){
		// Finishing follows the same admin, owner or creator rule as updating, with the same
		// non-null requirement on userId.
		boolean finishAuthority = false;
		if ("0".equals(isAdmin) || "1".equals(isAdmin)) {
			// 系统管理员
			finishAuthority = true;
		}  else if (userId.equals(ownerId) || userId.equals(createUserId)) {
			// 任务负责人和创建者
			finishAuthority = true;
		}
		return finishAuthority;
	}
	
}
