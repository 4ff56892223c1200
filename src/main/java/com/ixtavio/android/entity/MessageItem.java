package com.ixtavio.android.entity;

/**
 * One sent or received SMS, passed as Message.obj to receiver/SMSHandler: the other party's
 * phone number and the message text.
 */
public class MessageItem {

	private String phone;

	private String body;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
