package com.valvalio.mobile.cache;

import com.valvalio.mobile.cache.impl.JCache;
import com.valvalio.mobile.cache.impl.MCache;
import com.valvalio.mobile.cache.impl.MCacheXML;
import com.valvalio.mobile.cache.intf.ICache;
import com.valvalio.mobile.config.MobileConfig;
import com.valvalio.mobile.util.FileUtil;

import java.util.HashMap;
import java.util.Map;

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
	private static Map<String, ICache> caches = new HashMap<String, ICache>();

	private final static String MEMCACHE_PROPERTIES = "memcache.properties";
	
	private final static String MEMCACHE_XML = "memcache.xml";

	/**
	 * 获取缓存，不存在时初始化
	 * @param cacheName
	 * @return
	 * @throws Exception 
	 */
	public static ICache getCache(String cacheName) throws Exception {
		// Lookup and creation go through a plain HashMap; creation happens under the class lock,
		// so each name is created at most once per lock holder's pass.
		ICache cache = caches.get(cacheName);
		if (null == cache) {
			if (null != caches.get(cacheName)) {
				return caches.get(cacheName);
			}
			synchronized (CacheFactory.class) {
				cache = createCache(cacheName);
				caches.put(cacheName, cache);
				if (log.isInfoEnabled())
					log.info("初始化缓存" + cacheName + "成功");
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
				// memcache.properties, and that null is wrapped as is.
				return new MCache(MemCacheFactory.getCache(cacheName));
			} else if (!FileUtil.checkFileExistInClasspath(MEMCACHE_PROPERTIES) && FileUtil.checkFileExistInClasspath(MEMCACHE_XML)) {
				return new MCacheXML(
						com.valvalio.cache.memcache.MemCacheFactory.getCache(cacheName));
			}
		}
		return new JCache();
	}
}
