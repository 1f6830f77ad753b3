/*
 * Adapts the client from the separate com.valvalio.cache.memcache package, which CacheFactory uses
 * when only memcache.xml is present, to ICache by casting keys to String and delegating put, get
 * and remove.
 */
package com.valvalio.mobile.cache.impl;

import com.valvalio.cache.memcache.interfaces.IMemCache;
import com.valvalio.mobile.cache.intf.ICache;

public class MCacheXML implements ICache {

	private IMemCache memCache;

	public MCacheXML(IMemCache memCache) {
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
		// With no client set, clear does nothing.
		if (memCache != null) {
			((MemCache) memCache).clear();
		}
	}
}
