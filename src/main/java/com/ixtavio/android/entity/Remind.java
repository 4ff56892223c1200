package com.ixtavio.android.entity;

import java.io.Serializable;

/**
 * One reminder as RemindBusiness schedules it and RemindActivity edits it: the task or party id,
 * the detail id its alarm is stored under (RemindEntity), a title, the type (1, 3, or
 * RemindBusiness.IMPORTANT_DATE_ALARM_FROM_*), the status (2 = a one-off that has passed), the
 * lead time in minutes, the repeat rate ("FIX", "DAY", "WEEK", "MONTH", "YEAR") and the date-time.
 * time and flateRate stay null until set, which RemindActivity reads as "nothing chosen".
 */
public class Remind implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String detailId;

	private String title;

	private int type;

	private int status;

	private String time;

	private String flateRate;

	private String dateTime = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDetailId() {
		return detailId;
	}

	public void setDetailId(String detailId) {
		this.detailId = detailId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFlateRate() {
		return flateRate;
	}

	public void setFlateRate(String flateRate) {
		this.flateRate = flateRate;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
}
