/*
 * Wraps one memcached group: the constructor configures and starts the SockIOPool registered under
 * the group name and a MemCachedClient bound to that same name, and every method then delegates
 * straight to the client. Because pools are looked up by name, each group keeps its own server
 * list, connection limits and key hashing.
 */
package com.valvalio.mobile.cache.impl;

import com.valvalio.mobile.cache.intf.IMemCache;
import com.whalin.MemCached.MemCachedClient;
import com.whalin.MemCached.SockIOPool;

import java.util.Date;
import java.util.Map;

/**
 * 缓存操作工具类库，基于 {@link MemCachedClient} java client libary.
 * 
 */
@SuppressWarnings("rawtypes")
public class MemCache implements IMemCache {

	private MemCachedClient mcc;
	private SockIOPool pool;

	public MemCache(String group, int init_conn, int min_conn, int max_conn,
			int max_idle, int maint_sleep, String[] address, int hashing_alg) {
		// Client and pool share the group name, which is how the client reaches this pool's
		// connections.
		mcc = new MemCachedClient(group);
		pool = SockIOPool.getInstance(group);
		pool.setServers(address);
		pool.setInitConn(init_conn);
		pool.setMinConn(min_conn);
		pool.setMaxConn(max_conn);
		pool.setMaxIdle(max_idle);
		pool.setMaintSleep(maint_sleep);

		// Nagle's algorithm is turned off so small requests go out at once; reads time out after
		// 2000 ms and connecting after 50 ms.
		pool.setNagle(false);
		pool.setSocketTO(2000);
		pool.setSocketConnectTO(50);

		// 缓存分布缓存key值的hash算法，可以使用字符串hashcode，crc32计算字符串hash，及Memcache自带的算法，变通自带如下：
		// NATIVE_HASH = 0;
		// OLD_COMPAT_HASH = 1;
		// NEW_COMPAT_HASH = 2;
		// CONSISTENT_HASH = 3;
		switch (hashing_alg) {
		case SockIOPool.OLD_COMPAT_HASH:
			pool.setHashingAlg(SockIOPool.OLD_COMPAT_HASH);
			break;
		case SockIOPool.NEW_COMPAT_HASH:
			pool.setHashingAlg(SockIOPool.NEW_COMPAT_HASH);
			break;
		case SockIOPool.CONSISTENT_HASH:
			pool.setHashingAlg(SockIOPool.CONSISTENT_HASH);
			break;
		// Any other value, such as 0 or an unexpected 7, falls back to the native hash.
		default:
			pool.setHashingAlg(SockIOPool.NATIVE_HASH);
			break;
		}
		// Starts the pool with the settings above, so they have to be made before this call.
		pool.initialize();
	}

	public boolean keyExists(String cacheKey) {
		return mcc.keyExists(cacheKey);
	}

	public Object get(String cacheKey) {
		return mcc.get(cacheKey);
	}

	public Map<String, Object> getMulti(String[] keys) {
		return mcc.getMulti(keys);
	}

	public boolean set(String cacheKey, Object value) {
		return mcc.set(cacheKey, value);
	}

	public boolean set(String cacheKey, Object value, long secondTimeout) {
		// The relative timeout becomes an absolute expiry: 60 seconds gives the current time plus
		// 60000 ms.
		return mcc.set(cacheKey, value, new Date(System.currentTimeMillis()
				+ secondTimeout * 1000));
	}

	public boolean delete(String cacheKey) {
		return mcc.delete(cacheKey);
	}

	public long incr(String cacheKey) {
		return mcc.incr(cacheKey);
	}

	public long incr(String cacheKey, long inc) {
		return mcc.incr(cacheKey, inc);
	}

	public long decr(String cacheKey) {
		return mcc.decr(cacheKey);
	}

	public long decr(String cacheKey, long inc) {
		return mcc.decr(cacheKey, inc);
	}

	public void clear() {
		mcc.flushAll();
	}
}
