/*
 * Adapts one IMemCache group to ICache by casting each key to String and delegating, so a
 * non-String key fails with ClassCastException.
 */
package com.valvalio.mobile.cache.impl;

import com.valvalio.mobile.cache.intf.ICache;
import com.valvalio.mobile.cache.intf.IMemCache;

/**
 * 
 * 普通memcache 的ICache实现。
 * 
 */
public class MCache implements ICache {

	private IMemCache memCache;

	public MCache(IMemCache memCache) {
		this.memCache = memCache;
	}

	@Override
	public void put(Object key, Object value) throws Exception {
		memCache.set((String) key, value);
	}

	@Override
	public Object get(Object key) throws Exception {
		return memCache.get((String) key);
	}

	@Override
	public boolean remove(Object key) throws Exception {
		return memCache.delete((String) key);
	}

	@Override
	public void clear() throws Exception {
		// Clearing flushes every server of the group, removing all its entries and not only ones
		// written here; a null group makes clear do nothing.
		if (memCache != null) {
			((MemCache) memCache).clear();
		}
	}
}
