package com.ixtavio.android.util;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

public class DialogUtils {

	public interface DateTimeListener {
		// dateTime 格式 yyyy-MM-dd HH:mm:ss
		void done(String dateTime);
	}

	// 先选日期，再选时间
	public static void showDataTimeDialog(final Context context,
			final DateTimeListener listener, String title) {
		Calendar c = Calendar.getInstance();
		DatePickerDialog dateDialog = new DatePickerDialog(context,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, final int year,
							final int monthOfYear, final int dayOfMonth) {
						Calendar now = Calendar.getInstance();
						new TimePickerDialog(context,
								new TimePickerDialog.OnTimeSetListener() {
									@Override
									public void onTimeSet(TimePicker view,
											int hourOfDay, int minute) {
										listener.done(year + "-"
												+ DateTimeUtil.pad(monthOfYear + 1) + "-"
												+ DateTimeUtil.pad(dayOfMonth) + " "
												+ DateTimeUtil.pad(hourOfDay) + ":"
												+ DateTimeUtil.pad(minute) + ":00");
									}
								}, now.get(Calendar.HOUR_OF_DAY),
								now.get(Calendar.MINUTE), true).show();
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		dateDialog.setTitle(title);
		dateDialog.show();
	}
}
