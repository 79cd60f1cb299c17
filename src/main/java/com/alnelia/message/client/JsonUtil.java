/*
 * Shares one Jackson ObjectMapper for turning objects into JSON text and reading JSON text back
 * into a given class.
 */
package com.alnelia.message.client;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * JSON工具类，共用一个ObjectMapper
 * 
 */
public class JsonUtil {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private JsonUtil() {
	}

	public static String writeValueAsString(Object value) throws JsonProcessingException {
		return MAPPER.writeValueAsString(value);
	}

	/**
	 * 将JSON字符串转换为指定类型
	 */
	public static <T> T convertValue(String json, Class<T> type) throws IOException {
		// Reads the whole string into the given class; malformed or mismatched JSON is thrown as
		// an IOException.
		return MAPPER.readValue(json, type);
	}
}
