package com.ixtavio.android.async;

/**
 * Outcome of an operation: msg is shown to the user; code is "-1" or the server's code
 * ("2002"/"2003" are the sync errors the screens handle apart).
 */
public class Result {
	private boolean success;
	private String msg;
	private String code;

	public static Result success(String msg) {
		Result result = new Result();
		result.success = true;
		result.msg = msg;
		return result;
	}

	public static Result fail(String msg, String code) {
		Result result = new Result();
		result.msg = msg;
		result.code = code;
		return result;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public String getCode() {
		return code;
	}
}
