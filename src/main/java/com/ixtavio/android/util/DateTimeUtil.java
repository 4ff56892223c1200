package com.ixtavio.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates are stored and compared as text "yyyy-MM-dd HH:mm:ss", so text order is time order.
 */
public class DateTimeUtil {

	private static final String FULL = "yyyy-MM-dd HH:mm:ss";
	private static final String YMD = "yyyy-MM-dd";
	private static final String[] PARSE = { FULL, "yyyy-MM-dd HH:mm", YMD };

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	public static String format(Date date) {
		return format(date, FULL);
	}

	// 文件名用时间串，无空格与冒号
	public static String formats(Date date) {
		return format(date, "yyyyMMddHHmmss");
	}

	public static String format_ymd(Date date) {
		return format(date, YMD);
	}

	// 解析失败时返回 null
	public static Date getDateTime(String date) {
		if (date == null) {
			return null;
		}
		for (String pattern : PARSE) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
				sdf.setLenient(false);
				return sdf.parse(date.trim());
			} catch (ParseException e) {
				// 试下一种格式
			}
		}
		return null;
	}

	// 按 pattern 重新格式化；无法解析时原样返回（null 返回 ""）
	public static String getDateString(String date, String pattern) {
		Date d = getDateTime(date);
		if (d == null) {
			return date == null ? "" : date;
		}
		return format(d, pattern);
	}

	public static String getCurrentYear() {
		return format(new Date(), "yyyy");
	}

	public static String getToday() {
		return format(new Date(), YMD);
	}

	public static String getTomorrow() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		return format(c.getTime(), YMD);
	}

	// 本周最后一天（周日）
	public static String getCurrentWeekday() {
		return format(thisSunday().getTime(), YMD);
	}

	// 下周日
	public static String getNextSunday() {
		Calendar c = thisSunday();
		c.add(Calendar.DAY_OF_MONTH, 7);
		return format(c.getTime(), YMD);
	}

	private static Calendar thisSunday() {
		Calendar c = Calendar.getInstance();
		int week = c.get(Calendar.DAY_OF_WEEK);
		if (week != Calendar.SUNDAY) {
			c.add(Calendar.DAY_OF_MONTH, Calendar.SATURDAY - week + 1);
		}
		return c;
	}

	public static Date getNowDateTime() {
		return new Date();
	}

	public static int compareDate(Date d1, Date d2) {
		return d1.compareTo(d2);
	}

	// 0 = 周日 ... 6 = 周六
	public static int getDateWeek(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	public static int getDateDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.DAY_OF_MONTH);
	}

	public static int getNowYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	// 月份从 1 开始
	public static int getNowMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getNowDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	public static String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0" + c;
	}

	// 友好时间显示：刚刚、N分钟前、今天 HH:mm、昨天 HH:mm、MM-dd HH:mm、yyyy-MM-dd HH:mm
	public static String friendly_datetime(String sdate) {
		Date date = getDateTime(sdate);
		if (date == null) {
			return sdate;
		}
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes >= 0 && minutes < 1) {
			return "刚刚";
		}
		if (minutes >= 1 && minutes < 60) {
			return minutes + "分钟前";
		}
		String day = format(date, YMD);
		if (day.equals(getToday())) {
			return "今天 " + format(date, "HH:mm");
		}
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		if (day.equals(format(c.getTime(), YMD))) {
			return "昨天 " + format(date, "HH:mm");
		}
		if (format(date, "yyyy").equals(getCurrentYear())) {
			return format(date, "MM-dd HH:mm");
		}
		return format(date, "yyyy-MM-dd HH:mm");
	}
}
