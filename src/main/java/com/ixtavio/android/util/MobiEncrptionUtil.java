package com.ixtavio.android.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes the user name, password and ticket sent to the server: Base64 (standard alphabet,
 * no line wraps) of the UTF-8 bytes, which the server decodes.
 */
public class MobiEncrptionUtil {

	public static String Encrypt(String str) {
		if (str == null) {
			return "";
		}
		return Base64.encodeToString(str.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}
}
