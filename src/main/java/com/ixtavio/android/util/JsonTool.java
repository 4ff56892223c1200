/*
 * Converts objects to and from JSON text with the mapper held in JsonUtil.MAPPER. Each method
 * catches its own parsing or mapping errors, prints them and returns null. A null result therefore
 * means either empty input or a failure.
 */
package com.ixtavio.android.util;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

public class JsonTool {
	
	/**
	 * The mapper configured in JsonUtil, shared by both classes.
	 */
	private static final ObjectMapper objectMapper = JsonUtil.MAPPER;

	/**
	 * Jackson UTILS
	 * 
	 * @param object
	 * @return
	 */
	public static String toJSon(Object object) {
		String ret = null;
		try {
			// Null when serialization throws.
			ret = objectMapper.writeValueAsString(object);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return ret;
	}

	public static <T> T toObject(String json, Class<T> valueType) {
		T result = null;
		try {
			// Null or empty input returns null without calling the mapper.
			if (!TextUtils.isEmpty(json)) {

				result = objectMapper.readValue(json, valueType);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static <T> List<T> toList(String jsonString, Class<?> clazz) {
		List<T> lst = null;
		if(TextUtils.isEmpty(jsonString))
		{
			return null;
		}

		TypeFactory typeFactory = TypeFactory.defaultInstance();

		try {

			// The collection type binds each array element to clazz instead of a generic map, and
			// "[]" yields an empty list.
			lst = objectMapper.readValue(jsonString,
					typeFactory.constructCollectionType(ArrayList.class, clazz));
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lst;

	}
}
