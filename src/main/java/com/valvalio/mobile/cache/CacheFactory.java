package com.valvalio.mobile.cache;

import com.valvalio.mobile.cache.impl.JCache;
import com.valvalio.mobile.cache.impl.MCache;
import com.valvalio.mobile.cache.impl.MCacheXML;
import com.valvalio.mobile.cache.intf.ICache;
import com.valvalio.mobile.cache.intf.IMemCache;
import com.valvalio.mobile.config.MobileConfig;
import com.valvalio.mobile.util.FileUtil;
import com.valvalio.mobile.util.MobileUtility;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * 简单的缓存工厂方法，cache配置为mem时，如果memcache.properties存在，优先使用memcache，
 * 否则使用memcache.xml，其余情况使用JVM内存缓存
 * 
 */
public class CacheFactory {

	private static transient Logger log = Logger.getLogger(CacheFactory.class);

	/**
	 * 按缓存名保存的缓存
	 */
	private static Map<String, ICache> caches = new ConcurrentHashMap<String, ICache>();

	private final static String MEMCACHE_PROPERTIES = "memcache.properties";
	
	private final static String MEMCACHE_XML = "memcache.xml";

	/**
	 * 获取缓存，不存在时初始化
	 * @param cacheName
	 * @return
	 * @throws Exception 
	 */
	public static ICache getCache(String cacheName) throws Exception {
		// Creation happens under the class lock and the map is checked again there, so each name
		// is created once and every caller gets the same cache.
		ICache cache = caches.get(cacheName);
		if (null == cache) {
			if (null != caches.get(cacheName)) {
				return caches.get(cacheName);
			}
			synchronized (CacheFactory.class) {
				cache = caches.get(cacheName);
				if (null == cache) {
					cache = createCache(cacheName);
					caches.put(cacheName, cache);
					if (log.isInfoEnabled())
						log.info("初始化缓存" + cacheName + "成功");
				}
			}
		}
		return cache;
	}

	private static ICache createCache(String cacheName) throws Exception {
		// Without a "cache" setting the default is "jvm", and any value other than "mem" falls
		// through to JCache.
		String cache = MobileConfig.getValue("cache", "jvm");
		if(cache.equals("mem")) {
			// memcache.properties takes priority over memcache.xml; if "mem" is set but neither
			// file is on the classpath, JCache is still returned.
			if (FileUtil.checkFileExistInClasspath(MEMCACHE_PROPERTIES)) {
				// MemCacheFactory.getCache returns null for a group missing from
				// memcache.properties; that is refused, so no broken cache is kept.
				IMemCache memCache = MemCacheFactory.getCache(cacheName);
				if (null == memCache) {
					MobileUtility.error("memcache.properties中没有缓存分组:" + cacheName);
				}
				return new MCache(memCache);
			} else if (!FileUtil.checkFileExistInClasspath(MEMCACHE_PROPERTIES) && FileUtil.checkFileExistInClasspath(MEMCACHE_XML)) {
				return new MCacheXML(
						com.valvalio.cache.memcache.MemCacheFactory.getCache(cacheName));
			}
		}
		return new JCache();
	}
}
