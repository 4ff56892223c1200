package com.ixtavio.android.util;

import android.util.Log;

/**
 * Log output, written only when Constants.debug is on (errors always).
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		if (Constants.debug) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, Throwable e) {
		if (Constants.debug) {
			Log.d(tag, String.valueOf(e), e);
		}
	}

	public static void v(String tag, String msg) {
		if (Constants.debug) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	// msg may be null (e.getMessage())
	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
