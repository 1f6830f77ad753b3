package com.valvalio.common.data.impl;

import com.alibaba.fastjson.JSON;
import com.valvalio.common.data.IData;

import java.util.HashMap;

/**
 * Stand-in for the maker's data map, which no registry serves: built empty or from JSON object
 * text, and printed as JSON.
 */
public class DataMap extends HashMap<String, Object> implements IData {

	private static final long serialVersionUID = 1L;

	public DataMap() {
	}

	public DataMap(String json) {
		if (json != null && json.trim().length() > 0) {
			putAll(JSON.parseObject(json));
		}
	}

	public String getString(String key, String defaultValue) {
		Object value = get(key);
		return value == null ? defaultValue : value.toString();
	}

	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
