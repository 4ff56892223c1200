package com.ixtavio.android.dto;

/**
 * The server's answer envelope. code "0000" is success; data is JSON text; pageSize is the
 * current page and totalPageSize the page count, both "1" when the answer has none.
 */
public class ResResultDTO {
	private String code;
	private String msg;
	private String sendTime;
	private String data;
	private String pageSize = "1";
	private String totalPageSize = "1";

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getTotalPageSize() {
		return totalPageSize;
	}

	public void setTotalPageSize(String totalPageSize) {
		this.totalPageSize = totalPageSize;
	}
}
