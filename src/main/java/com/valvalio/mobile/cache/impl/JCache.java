/*
 * Keeps entries in a plain HashMap owned by this instance, so they last only as long as the
 * object.
 */
package com.valvalio.mobile.cache.impl;

import com.valvalio.mobile.cache.intf.ICache;

import java.util.HashMap;

/**
 * java 普通HashMap 的封装实现。
 */
public class JCache implements ICache {
	private HashMap cacheMap = new HashMap();

	public void put(Object key, Object value) throws Exception {
		cacheMap.put(key, value);
	}

	public Object get(Object key) throws Exception {
		return cacheMap.get(key);
	}

	public boolean remove(Object key) throws Exception {
		Object value = cacheMap.remove(key);
		// False both when the key was absent and when it was mapped to null.
		return value == null ? false : true;
	}

	public void clear() throws Exception {
		cacheMap.clear();
	}

}
