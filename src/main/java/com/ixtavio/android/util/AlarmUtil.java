/*
 * Works out when a reminder should next fire and arms or cancels a one-shot AlarmManager broadcast
 * for it. getNextAlarmTime builds a Calendar from an optional "yyyy-MM-dd" date plus an "HH:mm"
 * start time, then branches on one of the Task mode codes to find the earliest future instant, or
 * 0 if there is none. parseDateWeeks and parseDateMonthsAndDays turn the comma- and bar-separated
 * dateValue strings into numbers for the weekly and monthly modes. setAlarmTime and
 * cancelAlarmTime key their PendingIntent on the intent's "requestCode" extra, so both calls must
 * receive an equal intent carrying the same code.
 */
package com.ixtavio.android.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AlarmUtil {

	private static final String TAG = "AlarmUtil";
	
	/**
	 * 设置定时
	 * @param c
	 * @param intent
	 * @param timestamp
	 */
	public static void setAlarmTime(Context c, Intent intent, long timestamp)
	{
		AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		// The intent must carry extras; a missing "requestCode" key reads as 0.
		int requestCode = intent.getExtras().getInt("requestCode");
		LogUtil.d(TAG, "requestCode:"+requestCode);
		PendingIntent sender = PendingIntent.getBroadcast(c, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// A single alarm is set; the next occurrence is worked out again by
		// getNextAlarmTime.
		am.set(AlarmManager.RTC_WAKEUP, timestamp, sender);
	}
	
	/**
	 * 取消定时任务
	 * @param c
	 * @param intent
	 */
	public static void cancelAlarmTime(Context c, Intent intent)
	{
		AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		int requestCode = intent.getExtras().getInt("requestCode");
		// Rebuilding the PendingIntent with the same request code and an equal intent lets
		// AlarmManager.cancel match the alarm that setAlarmTime armed.
		PendingIntent pIntent = PendingIntent.getBroadcast(c, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		am.cancel(pIntent);
	}
	
	/**
	 * 计算下一次可以提醒的时间
	 * @param dateMode {@link Task#DATE_MODE_FIX 固定时间点单次提醒},{@link Task#DATE_MODE_WEEK 每周},{@link Task#DATE_MODE_MONTH 每月},{@link Task#DATE_MODE_YEAR 每年},{@link Task#DATE_MODE_DAY 每天}
	 * @param dateValue 日期值，{@link Task#DATE_MODE_FIX 固定时间点格式为：yyyy-MM-dd},{@link Task#DATE_MODE_WEEK 每周 周日-周六为0-6(1,2,5)},
	 * {@link Task#DATE_MODE_MONTH 1,3,5|1,2,12 (竖线前为月份,竖线后为每月的那一天)},{@link Task#DATE_MODE_YEAR yyyy-MM-dd},{@link Task#DATE_MODE_DAY yyyy-MM-dd}
	 * @param startTime 开始时间 HH:mm
	 * @return 下一次提醒的时间，没有则为0
	 */
	public static  long getNextAlarmTime(int dateMode, String dateValue, String startTime)
	{
		// The pattern is switched with applyPattern so that one formatter parses both the date and
		// the time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Calendar c = Calendar.getInstance();
		long now = System.currentTimeMillis();
		try {
			// Only these modes take their day from dateValue; week and month modes start from
			// today and move the day later.
			if (Task.DATE_MODE_FIX == dateMode || Task.DATE_MODE_YEAR == dateMode || Task.DATE_MODE_DAY == dateMode) 
			{
				sdf.applyPattern("yyyy-MM-dd");
				Date d = sdf.parse(dateValue);
				c.setTimeInMillis(d.getTime());
			}
			sdf.applyPattern("HH:mm");
			Date d = sdf.parse(startTime);
			c.set(Calendar.HOUR_OF_DAY,d.getHours());
			c.set(Calendar.MINUTE,d.getMinutes());
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		long nextTime = 0;
		if(Task.DATE_MODE_FIX == dateMode)
		{
			nextTime = c.getTimeInMillis();
			if (now >= nextTime) 
			{
				nextTime = 0;
			}
		}
		else if (Task.DATE_MODE_WEEK == dateMode) 
		{
			long[] checkedWeeks = parseDateWeeks(dateValue);
			if (null != checkedWeeks) 
			{				
				//比较时间，并计算最近一次可以提醒的时间点
				for (long checkedWeek : checkedWeeks) 
				{
					// DAY_OF_WEEK is 1-based from Sunday, so stored 0 to 6 map to 1 to 7; for
					// "1,5" at 08:30 each weekday is set within the current week, a past one is
					// pushed 604,800,000 ms (seven days) ahead, and the smaller result wins.
					c.set(Calendar.DAY_OF_WEEK, (int)(1+checkedWeek));
					long triggerAtTime = c.getTimeInMillis();
					if (triggerAtTime <= now) 
					{
						triggerAtTime += 1000*60*60*24*7;
					}
					if (0 == nextTime) 
					{
						nextTime = triggerAtTime;
					}
					else
					{
						nextTime = Math.min(triggerAtTime, nextTime);
					}
				}
			}
		}
		else if (Task.DATE_MODE_MONTH == dateMode) 
		{
			long[][] items = parseDateMonthsAndDays(dateValue);
			long[] checkedMonths = items[0];
			long[] checkedDays = items[1];
			if ((null != checkedDays) && (null != checkedMonths)) 
			{				

				//比较时间，并计算最近一次可以提醒的时间点
				for (long checkedMonth : checkedMonths) {
					// Stored months are 1 to 12 while Calendar.MONTH is 0-based.
					c.set(Calendar.MONTH, (int)(checkedMonth-1));
					for (long checkedDay : checkedDays) 
					{
						c.set(Calendar.DAY_OF_MONTH,(int)checkedDay);
						long triggerAtTime = c.getTimeInMillis();
						boolean isAdd = false;
						if (triggerAtTime <= now) 
						{
							// A past month and day is tried one year ahead, and the year is
							// stepped back afterwards so later pairs start from the same base
							// year; for "1,3|5" read after the fifth of February, January 5 goes
							// to next year and March 5 this year wins.
							c.add(Calendar.YEAR, 1);
							triggerAtTime = c.getTimeInMillis();
							isAdd = true;
						}
						if (isAdd) {
							c.add(Calendar.YEAR, -1);
						}
						if (0 == nextTime) 
						{
							nextTime = triggerAtTime;
						}
						else
						{
							nextTime = Math.min(triggerAtTime, nextTime);
						}
						
					}
				}
			}
		}
		else if (Task.DATE_MODE_YEAR == dateMode) 
		{
			// A stored day still in the future is used as is.
			if (c.getTimeInMillis() > now) 
			{
				nextTime = c.getTimeInMillis();
			}
			else{
				int alarmYear = c.get(Calendar.YEAR);
				Calendar nowCalendar = Calendar.getInstance();
				nowCalendar.setTimeInMillis(now);
				// Otherwise the stored day is moved into the current year, and one year further if
				// that is also past.
				c.add(Calendar.YEAR, (nowCalendar.get(Calendar.YEAR) - alarmYear));

				if (c.getTimeInMillis() > now) 
				{
					nextTime = c.getTimeInMillis();
				}
				else
				{
					c.add(Calendar.YEAR, 1);
					nextTime = c.getTimeInMillis();
				}
			}
		}
		else if (Task.DATE_MODE_DAY == dateMode) 
		{
			if (c.getTimeInMillis() > now) 
			{
				nextTime = c.getTimeInMillis();
			}
			else
			{
				int alarmHour = c.get(Calendar.HOUR_OF_DAY);
				int alarmMinute = c.get(Calendar.MINUTE);

				Calendar nowCalendar = Calendar.getInstance();
				nowCalendar.setTimeInMillis(now);
				int nowHour = nowCalendar.get(Calendar.HOUR_OF_DAY);
				int nowMinute = nowCalendar.get(Calendar.MINUTE);
				// With the stored day past, only hour and minute decide: an alarm at 07:30 read at
				// 09:00 lands on tomorrow at 07:30, while one at 10:00 lands on today.
				if (alarmHour > nowHour) 
				{
					// Calendar.MONTH is 0-based, hence the -1.
					c.set(DateTimeUtil.getNowYear(), DateTimeUtil.getNowMonth()-1, DateTimeUtil.getNowDay());
				}
				else if (alarmHour == nowHour)
				{
					if (alarmMinute > nowMinute) 
					{
						c.set(DateTimeUtil.getNowYear(), DateTimeUtil.getNowMonth()-1, DateTimeUtil.getNowDay());
					}
					else
					{
						c.set(DateTimeUtil.getNowYear(), DateTimeUtil.getNowMonth()-1, DateTimeUtil.getNowDay());
						// A day past the month's end rolls into the next month because Calendar is
						// lenient by default.
						c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH)+1);
					}
				}
				else if (alarmHour < nowHour) 
				{
					c.set(DateTimeUtil.getNowYear(), DateTimeUtil.getNowMonth()-1, DateTimeUtil.getNowDay());
					c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH)+1);
				}
				c.set(Calendar.HOUR_OF_DAY, alarmHour);
				c.set(Calendar.MINUTE, alarmMinute);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				nextTime = c.getTimeInMillis();
			}
			
		}
		// 0 means no future time: a fixed time already past, an unknown mode, or unparsable week
		// or month values.
		return nextTime;
	}
	
	/**
	 * 解析星期
	 * @param value 2,3,4
	 * @return
	 */
	public static long[] parseDateWeeks(String value)
	{
		// Stays null only if splitting fails; a non-numeric item stops parsing and leaves it and
		// the later slots at 0.
		long[] weeks = null;
		try {
			String[] items = value.split(",");
			weeks = new long[items.length];
			int i = 0;
			for(String item:items)
			{
				weeks[i++]= Long.valueOf(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return weeks;
	}
	
	/**
	 * 解析1,2,3|3,5,12
	 * @param value
	 * @return
	 */
	public static long[][] parseDateMonthsAndDays(String value)
	{
		// For "1,3|5,20" the result is {{1,3},{5,20}}; without a "|" the parse stops before either
		// inner array is created, so both stay null.
		long[][] values = new long[2][];
		try {
			String[] items = value.split("\\|");
			String[] months = items[0].split(",");
			String[] days = items[1].split(",");
			values[0] = new long[months.length];
			values[1] = new long[days.length];
			int i = 0;
			for(String item:months)
			{
				values[0][i++] = Long.valueOf(item);
			}
			i=0;
			for(String item:days)
			{
				values[1][i++] = Long.valueOf(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return values;
	}
	
	/**
	 * Mode codes tested by getNextAlarmTime.
	 */
	public class Task
	{
		/**
		 * 提醒的日期模式
		 */
		public static final int DATE_MODE_FIX = 1, DATE_MODE_WEEK = 2, DATE_MODE_MONTH = 3, DATE_MODE_YEAR = 4 ,DATE_MODE_DAY = 5;
	}
	
	
}
