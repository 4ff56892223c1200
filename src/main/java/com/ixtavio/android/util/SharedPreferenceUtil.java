package com.ixtavio.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one key of a preference file. putString takes the file name first, as its
 * callers pass it.
 */
public class SharedPreferenceUtil {

	private static SharedPreferences sp(Context context, String prefName) {
		return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String prefName, String key, boolean defValue) {
		return sp(context, prefName).getBoolean(key, defValue);
	}

	public static String getString(Context context, String prefName, String key, String defValue) {
		return sp(context, prefName).getString(key, defValue);
	}

	public static int getInt(Context context, String prefName, String key, int defValue) {
		return sp(context, prefName).getInt(key, defValue);
	}

	public static void putBoolean(Context context, String prefName, String key, boolean value) {
		sp(context, prefName).edit().putBoolean(key, value).commit();
	}

	public static void putInt(Context context, String prefName, String key, int value) {
		sp(context, prefName).edit().putInt(key, value).commit();
	}

	public static void putString(String prefName, Context context, String key, String value) {
		sp(context, prefName).edit().putString(key, value).commit();
	}

	public static void remove(Context context, String prefName, String key) {
		sp(context, prefName).edit().remove(key).commit();
	}
}
