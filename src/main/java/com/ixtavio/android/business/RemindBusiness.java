/*
 * Schedules and cancels device alarms for task reminders and for important dates saved with
 * contacts or companies. Reminder settings arrive as JSON: one object per task, and an array of
 * dates per party. getTaskReminders and getPartyReminders turn that JSON into Remind objects. For
 * each Remind, the create methods store a random request code in the RemindEntity table through
 * saveRemind, work out the fire time with genAlarmTime, and hand an Intent aimed at
 * AlarmManagerReceiver to AlarmUtil. The cancel methods read those stored codes back, cancel each
 * alarm and then delete the rows, so an alarm can be cancelled only after its code was saved.
 * getRemindString turns the same JSON into display text.
 */
package com.ixtavio.android.business;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.ixtavio.android.R;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.entity.Remind;
import com.ixtavio.android.entity.RemindEntity;
import com.ixtavio.android.entity.TaskEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.receiver.AlarmManagerReceiver;
import com.ixtavio.android.util.AlarmUtil;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemindBusiness {
    
    /**
     * Used for content resolver queries and string resources throughout.
     */
    private Context context;
    /**
     * Holds the logged-in user name under PREF_USERNAME, which decides whose tasks and dates are
     * turned into reminders.
     */
    private SharedPreferences sharedPrefs;
    /**
     * These values are sent as the "taskType" extra: 4 marks a task, 5 a contact date and 6 any
     * other party type.
     */
    public static final int IMPORTANT_DATE_ALARM_FROM_CONTACT = 5;
    public static final int IMPORTANT_DATE_ALARM_FROM_COMPANY = 6;
    public static final int IMPORTANT_DATE_ALARM_FROM_TASK = 4;
    
    public RemindBusiness(Context ctx) {
        
        context = ctx;
        
        sharedPrefs = context.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
        
    }
    
    /**
     * Sets alarms for every reminder that getAllReminders collects. Earlier RemindEntity rows and
     * alarms are left in place here; cancelAllAlarms is what removes them.
     */
    public void createAllAlarms() {
        
        List<Remind> remindList = getAllReminders();
        
        for (Remind remind : remindList) {
            
            // status 2: a one-time reminder whose time has already passed
            if (remind.getStatus() != 2
                    && !TextUtils.isEmpty(remind.getDateTime())) {
                
                // The code is stored before the time is worked out, so a row exists even when
                // genAlarmTime returns -1 and no alarm is set.
                int requestCode = saveRemind(remind.getDetailId());
                
                long alarmTime = genAlarmTime(remind);
                
                if (alarmTime != -1) {
                    
                    // requestCode is the value the cancel methods later put back into an Intent
                    // for the same receiver to find this alarm.
                    Intent it = new Intent(context, AlarmManagerReceiver.class);
                    it.putExtra("taskId", remind.getId());
                    it.putExtra("taskType", remind.getType());
                    it.putExtra("detailId", remind.getDetailId());
                    it.putExtra("title", remind.getTitle());
                    it.putExtra("requestCode", requestCode);
                    
                    AlarmUtil.setAlarmTime(context, it, alarmTime);
                    
                }
                
            }
        }
        
    }
    
    /**
     * Cancels the alarm for each stored request code, then empties the whole RemindEntity table,
     * covering task and party reminders alike.
     */
    public void cancelAllAlarms() {
        
        Cursor remindCursor = context.getContentResolver().query(RemindEntity.CONTENT_URI, null,
                null, null, null);
        
        for (remindCursor.moveToFirst(); !remindCursor.isAfterLast(); remindCursor.moveToNext()) {
            
            RemindEntity remindEntity = new RemindEntity(remindCursor);
            int requestCode = remindEntity.getRequestCode();
            Intent it = new Intent(context, AlarmManagerReceiver.class);
            it.putExtra("requestCode", requestCode);
            AlarmUtil.cancelAlarmTime(context, it);
            
        }
        
        remindCursor.close();
        
        // With no selection, every row is deleted, and only after the cursor is closed.
        context.getContentResolver().delete(RemindEntity.CONTENT_URI, null, null);
        
    }
    
    /**
     * Schedules the alarm for one task from its alertat JSON. If the JSON is invalid or lacks
     * time, frequency or athead, getTaskReminders returns a Remind with no fields set.
     */
    public void createAlarmsForTask(String taskId, String alertat) {
        
        Remind remind = getTaskReminders(taskId, alertat);
        
        if (remind.getStatus() != 2
                && !TextUtils.isEmpty(remind.getDateTime())) {
            
            int requestCode = saveRemind(remind.getDetailId());
            
            long alarmTime = genAlarmTime(remind);
            
            if (alarmTime != -1) {
                
                Intent it = new Intent(context, AlarmManagerReceiver.class);
                it.putExtra("taskId", remind.getId());
                it.putExtra("taskType", remind.getType());
                it.putExtra("detailId", remind.getDetailId());
                it.putExtra("title", remind.getTitle());
                it.putExtra("requestCode", requestCode);
                
                AlarmUtil.setAlarmTime(context, it, alarmTime);
                
            }
            
        }
    }
    
    /**
     * getTaskReminders uses the task id as the detail id, so this finds every row saved for the
     * task, including rows from repeated creates, and cancels and deletes them all.
     */
    public void cancelAlarmsForTask(String taskId) {
        
        String selection = "detailid = ?";
        // String.valueOf turns a null taskId into the text "null", and the query then looks for
        // that literal value.
        String[] selectionArgs = new String[] { String.valueOf(taskId) };
        
        Cursor remindCursor = context.getContentResolver().query(RemindEntity.CONTENT_URI, null,
                selection, selectionArgs, null);
        
        for (remindCursor.moveToFirst(); !remindCursor.isAfterLast(); remindCursor.moveToNext()) {
            
            RemindEntity remindEntity = new RemindEntity(remindCursor);
            int requestCode = remindEntity.getRequestCode();
            Intent it = new Intent(context, AlarmManagerReceiver.class);
            it.putExtra("requestCode", requestCode);
            AlarmUtil.cancelAlarmTime(context, it);
            
        }
        
        remindCursor.close();
        
        context.getContentResolver().delete(RemindEntity.CONTENT_URI, selection, selectionArgs);
        
    }
    
    /**
     * Works like createAllAlarms but only for the dates of one contact or company. type "contact"
     * gives code 5 and anything else gives 6.
     */
    public void createAlarmsForParty(String partyId, String partyname, String type, String mainday) {
        
        List<Remind> remindList = getPartyReminders(partyId, partyname, type, mainday);
        
        for (Remind remind : remindList) {

            if (remind.getStatus() != 2
                    && !TextUtils.isEmpty(remind.getDateTime())) {
                
                int requestCode = saveRemind(remind.getDetailId());
                
                long alarmTime = genAlarmTime(remind);
                
                if (alarmTime != -1) {
                    
                    Intent it = new Intent(context, AlarmManagerReceiver.class);
                    it.putExtra("taskId", remind.getId());
                    it.putExtra("taskType", remind.getType());
                    it.putExtra("detailId", remind.getDetailId());
                    it.putExtra("title", remind.getTitle());
                    it.putExtra("requestCode", requestCode);
                    
                    AlarmUtil.setAlarmTime(context, it, alarmTime);
                    
                }
                
            }
        }
    }
    
    /**
     * Every date is handled, whether or not it still has an alertset. A date without a detailId
     * was saved under the party id, as set in getPartyReminders, and is cancelled under that id.
     * If mainday is malformed JSON, nothing is cancelled.
     */
    public void cancelAlarmsForParty(String partyId, String type, String mainday) {
        
    	try {
    		
			JSONArray maindayAry = new JSONArray(mainday);
			for (int j = 0; j < maindayAry.length(); j++) {
				JSONObject maindayjson = (JSONObject) maindayAry.get(j);
				String alertset = maindayjson.optString("alertset");
				String detailId = maindayjson.optString("detailId");
				if (StringUtil.isEmpty(detailId)) {
					detailId = partyId;
				}
				// This is reached only when partyId is empty too; that date is then skipped.
				if (!StringUtil.isEmpty(detailId)) {
					
					String selection = "detailid = ?";
					String[] selectionArgs = new String[] { detailId };
			        
			        Cursor remindCursor = context.getContentResolver().query(RemindEntity.CONTENT_URI, null,
			                selection, selectionArgs, null);
			        
			        for (remindCursor.moveToFirst(); !remindCursor.isAfterLast(); remindCursor.moveToNext()) {
			            
			            RemindEntity remindEntity = new RemindEntity(remindCursor);
			            int requestCode = remindEntity.getRequestCode();
			            Intent it = new Intent(context, AlarmManagerReceiver.class);
			            it.putExtra("requestCode", requestCode);
			            AlarmUtil.cancelAlarmTime(context, it);
			            
			        }
			        
			        remindCursor.close();
			        
			        context.getContentResolver().delete(RemindEntity.CONTENT_URI, selection, selectionArgs);
					
				}
				
            }
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
    }
    
    /**
     * Returns the epoch milliseconds of the next alarm, or -1 when the date time does not parse.
     * It subtracts the lead time first, then passes the shifted moment to
     * AlarmUtil.getNextAlarmTime with a mode for each frequency: FIX 1, WEEK 2, MONTH 3, YEAR 4,
     * DAY 5. Any other frequency returns the shifted time as it is, without AlarmUtil.
     */
    private long genAlarmTime(Remind remind) {
        
        long targetTime = -1;
        
        Date date = DateTimeUtil.getDateTime(remind.getDateTime());
        
        if (date == null) {
            
            return targetTime;
            
        }
        
        SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        
        int alarmMode;
        
        // remind.getTime() is the lead time in minutes
        targetTime = date.getTime() - Integer.parseInt(remind.getTime()) * 60 * 1000;
        
        // The shifted time is written back into date, so both formats below describe the alarm
        // moment, not the event itself.
        date.setTime(targetTime);
        
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        
        String startTime = sdf.format(date);
        
        if ("FIX".equals(remind.getFlateRate())) {
            
            alarmMode = 1;
            targetTime = AlarmUtil.getNextAlarmTime(alarmMode, smf.format(date), startTime);
            
        } else if ("DAY".equals(remind.getFlateRate())) {
            
            alarmMode = 5;
            targetTime = AlarmUtil.getNextAlarmTime(alarmMode, smf.format(date), startTime);
            
        } else if ("WEEK".equals(remind.getFlateRate())) {
            
            alarmMode = 2;
            // WEEK passes the weekday number from DateTimeUtil.getDateWeek instead of a formatted
            // date.
            targetTime = AlarmUtil.getNextAlarmTime(alarmMode, String.valueOf(DateTimeUtil.getDateWeek(date)), startTime);
            
        } else if ("MONTH".equals(remind.getFlateRate())) {
            
            alarmMode = 3;
            
            int currentDay = DateTimeUtil.getDateDay(date);
            
            // MONTH passes every month, then "|" and the day of the month. Day 15, for example,
            // gives "1,2,3,4,5,6,7,8,9,10,11,12|15".
            StringBuffer str = new StringBuffer("1,2,3,4,5,6,7,8,9,10,11,12|");
            str.append(currentDay);
            
            targetTime = AlarmUtil.getNextAlarmTime(alarmMode, str.toString(), startTime);
            
        } else if ("YEAR".equals(remind.getFlateRate())) {
            
            alarmMode = 4;
            targetTime = AlarmUtil.getNextAlarmTime(alarmMode, smf.format(date), startTime);
            
        }
        
        return targetTime;
        
    }
    
    /**
     * Gathers reminders for the stored user in two passes. First come their unfinished tasks with
     * a non-empty alertat, then every contact row with a non-empty mainday, which
     * getPartyReminders narrows to dates that user created. Any exception ends the gathering and
     * returns what was collected so far.
     */
    public List<Remind> getAllReminders() {
        
        List<Remind> remindList = new ArrayList<Remind>();
        
        String[] user_from = { "realname", "userid", "isdel", "isadmin" };
        
        String userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");
        
        Cursor user_cursor = null;
        
        try {
            
            user_cursor = context.getContentResolver().query(UserEntity.CONTENT_URI, user_from,
                    "name = ?", new String[] { userName }, null);
            
            if (user_cursor != null) {
                
                user_cursor.moveToFirst();
                
                // Index 1 is userid, following the order of the user_from projection.
                String userid = user_cursor.getString(1);
                
                Cursor taskCursor = context.getContentResolver().query(TaskEntity.CONTENT_URI, null,
                        "status = 'unfinish' and ownerId=?", new String[] { String.valueOf(userid) }, null);
                
                if (taskCursor != null && taskCursor.getCount() > 0) {
                    
                    for (int i = 0; i < taskCursor.getCount(); i++) {
                        
                        taskCursor.moveToPosition(i);
                        
                        // Columns are read by position, so these indices depend on the column
                        // order of the task table.
                        String taskid = taskCursor.getString(18);
                        String alertat = taskCursor.getString(20);
                        
                        if (!TextUtils.isEmpty(alertat)) {
                            
                            Remind remind = getTaskReminders(taskid, alertat);
                            // getTaskReminders never returns null, so each task with an alertat
                            // adds an entry. The create methods then use status and date time to
                            // decide whether to schedule it.
                            if (remind != null) {
                                remindList.add(remind);
                            }
                            
                        }
                        
                    }
                    
                }

                // The task cursor is closed here rather than in the finally block, so an exception
                // thrown before this point leaves it open.
                taskCursor.close();
                
                Cursor partyCursor = context.getContentResolver().query(ContactEntity.CONTENT_URI,
                        null, null, null, null);
                
                if (partyCursor != null && partyCursor.getCount() > 0) {
                    
                    for (int i = 0; i < partyCursor.getCount(); i++) {
                        
                        partyCursor.moveToPosition(i);
                        
                        // Party columns are also read by position from the full-row query.
                        String partyid = partyCursor.getString(19);
                        String partyname = partyCursor.getString(1);
                        String type = partyCursor.getString(10);
                        String mainday = partyCursor.getString(20);
                        
                        if (!TextUtils.isEmpty(mainday)) {
                            
                            List<Remind> remindListA = getPartyReminders(partyid, partyname, type, mainday);
                            if (remindListA != null) {
                                remindList.addAll(remindListA);
                            }
                            
                        }
                        
                    }
                    
                }
                
                partyCursor.close();

            }
            
        } catch (Exception e) {
            
            e.printStackTrace();
            
        } finally {
            
            if (user_cursor != null) {
                
                user_cursor.close();
                
            }
            
        }
        
        return remindList;
        
    }
    
    /**
     * Parses a task's alertat object. The Remind is filled only when time, frequency and athead
     * are all non-empty, and the task id serves as both id and detail id. Only a FIX reminder can
     * get status 2; repeating frequencies stay at 1 so they are set again. On a JSON error the
     * trace is printed and an empty Remind is returned.
     */
    private Remind getTaskReminders(String taskId, String alertat) {
        
        Remind remind = new Remind();
        
        try {
            
            JSONObject jb = new JSONObject(alertat);
            
            String time = jb.optString("time");
            String frequency = jb.optString("frequency");
            String athead = jb.optString("athead");
            
            if (!TextUtils.isEmpty(frequency) && !TextUtils.isEmpty(athead) && !TextUtils.isEmpty(time)) {
                
                int status = 1;
                
                if ("FIX".equals(frequency)) {
                    
                    Date alerttime = DateTimeUtil.getDateTime(time);
                    
                    Date nowTime = DateTimeUtil.getNowDateTime();
                    
                    // A FIX time that does not parse keeps status 1; genAlarmTime later returns -1
                    // for it, so no alarm is set.
                    if (alerttime != null && DateTimeUtil.compareDate(alerttime, nowTime) <= 0) {
                        
                        status = 2;
                        
                    } else {
                        
                        status = 1;
                        
                    }
                    
                }
                
                remind.setId(taskId);
                remind.setDateTime(time);
                remind.setFlateRate(frequency);
                remind.setTime(athead);
                remind.setType(IMPORTANT_DATE_ALARM_FROM_TASK);
                remind.setStatus(status);
                remind.setDetailId(taskId);
                remind.setTitle(context.getString(R.string.activity_remind_task_lable));
                
            }
            
        } catch (JSONException e) {
            
            e.printStackTrace();
            
        }
        
        return remind;
        
    }
    
    /**
     * 获取联系人重要日期的提醒内容
     * @param partyId 联系人ID
     * @param partyname 联系人名字
     * @param type 类型
     * @param mainday 重要日期
     * @return
     */
    public List<Remind> getPartyReminders(String partyId, String partyname, String type, String mainday) {
        
        // Returns an empty list when no user row matches the stored name. Otherwise it keeps only
        // the dates whose alertset names that user as creator.
        List<Remind> remindList = new ArrayList<Remind>();
        
        String[] user_from = { "realname", "userid", "isdel", "isadmin" };
        String userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");
        Cursor user_cursor = context.getContentResolver().query(
        		UserEntity.CONTENT_URI, user_from, " name = ?", new String[] { userName }, null);
        
        if (!user_cursor.moveToFirst()) {
            user_cursor.close();
            return remindList;
        }
        String userid = user_cursor.getString(1);
        user_cursor.close();
        try {
			// mainday is a JSON array of date objects. Each one may hold an alertset (itself a
			// JSON string), a detailId and a mainDayOtherType; optString returns "" for any
			// missing key.
			JSONArray maindayAry = new JSONArray(mainday);
			for (int j = 0; j < maindayAry.length(); j++) {
				JSONObject maindayjson = (JSONObject) maindayAry.get(j);
				String alertset = maindayjson.optString("alertset");
				String detailId = maindayjson.optString("detailId");
				String mainDayOtherType = maindayjson.optString("mainDayOtherType");
				// This inner try means a malformed alertset skips only its own date, while a
				// malformed mainday array skips them all.
				try {
					if (!StringUtil.isEmpty(alertset)) {
						
						JSONObject json = new JSONObject(alertset);
						String time = json.optString("time");
				        String frequency = json.optString("frequency");
				        String athead = json.optString("athead");
				        String creatUserId = json.optString("createUserId");
						
				        if (TextUtils.isEmpty(frequency) || TextUtils.isEmpty(athead)
				                || TextUtils.isEmpty(time) || !userid.equals(creatUserId)) {
				            // Dates with incomplete settings, or created by a different user, add
				            // nothing to the list.
				            continue;
				        }
				        
				        int status = 1;
				        
				        if ("FIX".equals(frequency)) {
				            
				            Date alerttime = DateTimeUtil.getDateTime(time);
				            
				            Date nowTime = DateTimeUtil.getNowDateTime();
				            
				            if (alerttime != null && DateTimeUtil.compareDate(alerttime, nowTime) <= 0) {
				                
				                status = 2;
				                
				            } else {
				                
				                status = 1;
				                
				            }
				            
				        }
				        
				        Remind remind = new Remind();
				        remind.setId(partyId);
				        remind.setDateTime(time);
				        remind.setFlateRate(frequency);
				        remind.setTime(athead);
				        if ("contact".equals(type)) {
				            remind.setType(IMPORTANT_DATE_ALARM_FROM_CONTACT);
				        } else {
				            remind.setType(IMPORTANT_DATE_ALARM_FROM_COMPANY);
				        }
				        remind.setStatus(status);
				        // Dates without their own detailId share the party id, so cancelling by
				        // that id removes all of them together.
				        if (!TextUtils.isEmpty(detailId)) {
		                    remind.setDetailId(detailId);
		                } else {
		                    remind.setDetailId(partyId);
		                }
				        
				        // Example: partyname "A" and mainDayOtherType "B" give "AB" followed by
				        // the remind label. A null partyname is appended as the text "null".
				        String title = new StringBuilder().append(partyname).append(mainDayOtherType)
			                    .append(context.getString(R.string.activity_remind_lable)).toString();
				        
				        remind.setTitle(title);
				        
				        remindList.add(remind);
				        
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        return remindList;
        
    }
    
    /**
     * Inserts one row linking the detail id to a random request code between 0 and 9999, then
     * returns that code for the alarm Intent.
     */
    private int saveRemind(String detailId) {
        
        RemindEntity remind = new RemindEntity();
        
        int requestCode = (int) (Math.random() * 10000);
        
        remind.setDetailId(detailId);
        remind.setRequestCode(requestCode);
        
        context.getContentResolver().insert(RemindEntity.CONTENT_URI, remind.toContentValues());

        return requestCode;
        
    }
    
    /**
     * Builds display text with the date label and time, a blank line, then the frequency and
     * lead-time labels on one line. It returns "" when the JSON is invalid or any of the three
     * keys is empty.
     */
    public String getRemindString(String alert) {
        
        String remindString = "";
        
        try {
            
            JSONObject jb = new JSONObject(alert);
            
            String time = jb.optString("time");
            String frequency = jb.optString("frequency");
            String athead = jb.optString("athead");
            
            if (TextUtils.isEmpty(frequency) || TextUtils.isEmpty(athead) || TextUtils.isEmpty(time)) {
                
                return remindString;
                
            }
            
            remindString = new StringBuilder()
                    .append(context.getString(R.string.activity_remind_date_lable)).append(": ")
                    .append(time).append("\n\n")
                    .append(context.getString(R.string.activity_remind_flate_rate_lable))
                    .append(": ").append(getFrequencyString(frequency)).append("  ")
                    .append(context.getString(R.string.activity_remind_time_lable)).append(": ")
                    .append(getAtheadString(athead)).toString();
            
        } catch (JSONException e) {
            
            e.printStackTrace();
            
        }
        
        return remindString;
        
    }
    
    /**
     * Turns lead minutes into a label: 1440 is one day, 4320 three days and 10080 a week. Any
     * value other than the eight listed gives "".
     */
    private String getAtheadString(String athead) {
        
        String atheadString = "";
        
        if (athead.equals("0")) {
            
            atheadString = context.getString(R.string.activity_remind_time_lable_ok_time);
            
        } else if (athead.equals("5")) {
            
            atheadString = context.getString(R.string.activity_remind_time_lable_five);
            
        } else if (athead.equals("10")) {
            
            atheadString = context.getString(R.string.activity_remind_time_lable_ten);
            
        } else if (athead.equals("30")) {
            
            atheadString = context.getString(R.string.activity_remind_time_lable_thirty);
            
        } else if (athead.equals("60")) {
            
            atheadString = context.getString(R.string.activity_remind_time_lable_hour);
            
        } else if (athead.equals("1440")) {
            
            atheadString = context.getString(R.string.activity_remind_time_lable_one_day);
            
        } else if (athead.equals("4320")) {
            
            atheadString = context.getString(R.string.activity_remind_time_lable_three_day);
            
        } else if (athead.equals("10080")) {
            
            atheadString = context.getString(R.string.activity_remind_time_lable_week);
            
        }
        
        return atheadString;
        
    }
    
    /**
     * Covers the same five frequency codes that genAlarmTime handles; any other value gives "".
     */
    private String getFrequencyString(String frequency) {
        
        String frequencyString = "";
        
        if (frequency.equals("FIX")) {
            
            frequencyString = context.getString(R.string.activity_remind_flate_rate_lable_one_time);
            
        } else if (frequency.equals("DAY")) {
            
            frequencyString = context
                    .getString(R.string.activity_remind_flate_rate_lable_every_day);
            
        } else if (frequency.equals("WEEK")) {
            
            frequencyString = context
                    .getString(R.string.activity_remind_flate_rate_lable_every_week);
            
        } else if (frequency.equals("MONTH")) {
            
            frequencyString = context
                    .getString(R.string.activity_remind_flate_rate_lable_every_month);
            
        } else if (frequency.equals("YEAR")) {
            
            frequencyString = context
                    .getString(R.string.activity_remind_flate_rate_lable_every_year);
            
        }
        
        return frequencyString;
        
    }
}
