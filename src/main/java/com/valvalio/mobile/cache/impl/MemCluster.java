/*
 * Treats up to three memcached groups as one store kept in step: writes, deletes and counter
 * changes go to every member, while reads start at a member chosen round-robin and, on a miss, try
 * the next ones. The round-robin position is one instance counter shared by all read methods, so
 * each probe shifts where the next read begins. Members come from MemCacheFactory.getCache.
 */
package com.valvalio.mobile.cache.impl;

import com.valvalio.mobile.cache.MemCacheFactory;
import com.valvalio.mobile.cache.intf.IMemCache;
import com.valvalio.mobile.util.MobileServerException;

import java.util.Map;

/**
 * Memcache集群, 使用统一的Key进行内容的同步更新
 * 
 */
@SuppressWarnings("rawtypes")
public class MemCluster implements IMemCache {

	private IMemCache[] memCaches;
	private int cacheLenght;

	public MemCluster(String... cacheNames) {
		cacheLenght = cacheNames.length;
		if (cacheLenght > 3) {
			throw new MobileServerException("memcache集群服务数不能超过3个");
		}
		memCaches = new IMemCache[cacheLenght];
		for (int i = 0; i < cacheLenght; i++) {
			// An unconfigured group comes back null and is stored as it is.
			memCaches[i] = MemCacheFactory.getCache(cacheNames[i]);
		}
	}

	public boolean keyExists(String cacheKey) {
		// Probes at most cacheLenght members, each getIndex call moving one member on; with two
		// members and counter at 0 it checks member 0, then member 1.
		boolean bo = memCaches[getIndex()].keyExists(cacheKey);
		if (!bo) {
			// 一次轮询
			for (int i = 0; i < cacheLenght - 1; i++) {
				// 轮询确认
				bo = memCaches[getIndex()].keyExists(cacheKey);
				if (bo) {
					return bo;
				}
			}
			return bo;
		} else {
			return bo;
		}
	}

	public Object get(String cacheKey) {
		int index = getIndex();
		Object result = memCaches[index].get(cacheKey);
		if (result == null) {
			// 一次轮询
			for (int i = 0; i < cacheLenght - 1; i++) {
				// 轮询确认
				result = memCaches[getIndex()].get(cacheKey);
				if (result != null) {
					return result;
				}
			}
			return result;
		} else {
			return result;
		}
	}

	public Map<String, Object> getMulti(String[] keys) {
		Map<String, Object> result = memCaches[getIndex()].getMulti(keys);
		if (result == null) {
			// 一次轮询
			for (int i = 0; i < cacheLenght - 1; i++) {
				// 轮询确认
				result = memCaches[getIndex()].getMulti(keys);
				if (result != null) {
					return result;
				}
			}
			return result;
		} else {
			return result;
		}

	}

	/**
	 * True if at least one member accepted the value, even when others failed.
	 */
	public boolean set(String cacheKey, Object value) {
		boolean bo = false;
		for (IMemCache memCache : memCaches) {
			boolean o = memCache.set(cacheKey, value);
			if (o) {
				bo = o;
			}
		}
		return bo;
	}

	public boolean set(String cacheKey, Object value, long secondTimeout) {
		boolean bo = false;
		for (IMemCache memCache : memCaches) {
			boolean o = memCache.set(cacheKey, value, secondTimeout);
			if (o) {
				bo = o;
			}
		}
		return bo;
	}

	public boolean delete(String cacheKey) {
		boolean bo = false;
		for (IMemCache memCache : memCaches) {
			boolean o = memCache.delete(cacheKey);
			if (o) {
				bo = o;
			}
		}
		return bo;
	}

	public long incr(String cacheKey) {
		long r = 0;
		// Every member is incremented, but only the last member's new value is returned.
		for (IMemCache memCache : memCaches) {
			r = memCache.incr(cacheKey);
		}
		return r;
	}

	public long incr(String cacheKey, long inc) {
		long r = 0;
		for (IMemCache memCache : memCaches) {
			r = memCache.incr(cacheKey, inc);
		}
		return r;
	}

	public long decr(String cacheKey) {
		long r = 0;
		for (IMemCache memCache : memCaches) {
			r = memCache.decr(cacheKey);
		}
		return r;
	}

	public long decr(String cacheKey, long inc) {
		long r = 0;
		for (IMemCache memCache : memCaches) {
			r = memCache.decr(cacheKey, inc);
		}
		return r;
	}

	int counter = 0;
	int max = 9999;

	// 轮询选取下一个缓存节点的下标
	private int getIndex() {
		// Once counter passes 9999 it drops by 9999: at 10000 it becomes 1, so with two members
		// the next read starts at member 1 and counter moves to 2.
		counter = counter > max ? counter - max : counter;
		return counter++ % cacheLenght;
	}
}
