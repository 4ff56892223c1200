package com.ixtavio.android.util;

import java.util.regex.Pattern;

/**
 * String checks and the quoting used when values are spliced into SQL text.
 */
public class StringUtil {

	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern USER_NAME = Pattern.compile("^[a-z0-9]{4,16}$");
	private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

	// null、空串或只含空白时为空
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	// 单引号转义，用于拼接的 like 条件
	public static String escapesQuotes(String str) {
		if (str == null) {
			return null;
		}
		return str.replace("'", "''");
	}

	// "a,b" -> "'a','b'"，用于 in (...)
	public static String addQuotes(String str) {
		StringBuilder sb = new StringBuilder();
		for (String s : str.split(",")) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append("'").append(escapesQuotes(s)).append("'");
		}
		return sb.toString();
	}

	// 合法邮箱返回 true
	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	// 用户名不合法（非4-16位小写字母或数字）返回 true
	public static boolean checkUserName(String name) {
		return name == null || !USER_NAME.matcher(name).matches();
	}

	// 含有中文返回 true
	public static boolean isChinese(String str) {
		return str != null && CHINESE.matcher(str).find();
	}
}
