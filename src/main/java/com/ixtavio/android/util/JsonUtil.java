package com.ixtavio.android.util;

import android.text.TextUtils;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.type.TypeReference;

/**
 * JSON through one shared Jackson mapper (JsonTool uses the same one). Unknown properties are
 * ignored: the sync data carry keys (e.g. syncTime) that the DTOs lack. Errors are logged and
 * give null.
 */
public class JsonUtil {

	static final ObjectMapper MAPPER = new ObjectMapper();

	static {
		MAPPER.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		MAPPER.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
	}

	public static String toJson(Object object) {
		try {
			return MAPPER.writeValueAsString(object);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static <T> T fromJson(String json, Class<T> valueType) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return MAPPER.readValue(json, valueType);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static <T> T fromJson(String json, TypeReference<T> valueTypeRef) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return MAPPER.<T> readValue(json, valueTypeRef);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
