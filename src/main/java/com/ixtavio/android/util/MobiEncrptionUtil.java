package com.ixtavio.android.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Encodes the user name, password and ticket sent to the server: Base64 (standard alphabet,
 * no line wraps) of the UTF-8 bytes, which the server decodes. The login password is kept on
 * the phone only as passwordHash's salted PBKDF2 hash.
 */
public class MobiEncrptionUtil {

	public static String Encrypt(String str) {
		if (str == null) {
			return "";
		}
		return Base64.encodeToString(str.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}

	// 登录密码的加盐散列（用户名为盐），本地只保存它，不保存明文密码
	public static String passwordHash(String userName, String password) {
		try {
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), userName.getBytes(Charset.forName("UTF-8")), 10000, 256);
			return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
