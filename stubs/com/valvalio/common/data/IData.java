package com.valvalio.common.data;

import java.util.Map;

/**
 * Stand-in for the maker's data map interface, which no registry serves.
 */
public interface IData extends Map<String, Object> {

	/**
	 * The value as text, or the default when the key is absent or null.
	 */
	String getString(String key, String defaultValue);
}
