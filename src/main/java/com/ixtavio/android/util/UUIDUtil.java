package com.ixtavio.android.util;

import java.util.UUID;

public class UUIDUtil {

	// 新记录主键、文件名
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}
}
