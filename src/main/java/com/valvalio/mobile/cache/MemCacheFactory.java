/*
 * Reads memcache.properties once, when the class is loaded, and builds one MemCache connection
 * pool per group named in it, stored by group name in a shared map. getCache only looks groups up
 * and never creates one, so a group missing from the file, or lost to a load error, stays absent
 * for the life of the class. getCluster combines existing groups into a MemCluster and keeps one
 * instance per distinct list of names.
 */
package com.valvalio.mobile.cache;

import com.valvalio.mobile.cache.impl.MemCache;
import com.valvalio.mobile.cache.impl.MemCluster;
import com.valvalio.mobile.cache.intf.IMemCache;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Memcache多client解决方案
 * 
 */
@SuppressWarnings("rawtypes")
public class MemCacheFactory {

	private static transient Logger log = Logger
			.getLogger(MemCacheFactory.class);

	/**
	 * 分组配置
	 */
	private static Map<String, IMemCache> caches = new ConcurrentHashMap<String, IMemCache>();

	private static final String MEMCACHE_PROPERTIES = "memcache.properties";

	static {
		InputStream ins = null;
		try {
			// The file is found on the class path through CacheFactory's class loader; a missing
			// file becomes an exception so it reaches the same log-and-continue handler as any
			// other load error.
			ins = CacheFactory.class.getClassLoader().getResourceAsStream(
					MEMCACHE_PROPERTIES);
			if (null == ins) {
				throw new FileNotFoundException(MEMCACHE_PROPERTIES);
			}
			Properties props = new Properties();
			props.load(ins);
			// 组名集合
			Set<String> groups = getGroups(props);
			for (String group : groups) {
				// Settings are read as memcache.<group>.<name>, and unset ones fall back to the
				// defaults given here; hashing_alg 0 selects the native hash in MemCache.
				int hashing_alg = Integer.parseInt(props.getProperty("memcache."
						+ group + ".hashing_alg", "0"));
				String init_conn = props.getProperty("memcache." + group
						+ ".init_conn", "5");
				String min_conn = props.getProperty("memcache." + group
						+ ".min_conn", "5");
				String max_conn = props.getProperty("memcache." + group
						+ ".max_conn", "20");
				String max_idle = props.getProperty("memcache." + group
						+ ".max_idle", "60000");
				String maint_sleep = props.getProperty("memcache." + group
						+ ".maint_sleep", "30");
				String cluster = props.getProperty("memcache." + group
						+ ".cluster");

				// A group without a cluster entry is skipped, so the groups after it still load.
				if (null == cluster) {
					log.error("memcache.properties格式有误！ memcache." + group + ".cluster");
					continue;
				}
				String[] address = StringUtils.split(cluster, ',');
				// Sorting means the same servers listed in a different order give the pool an
				// identical list.
				Arrays.sort(address);

				IMemCache cache = new MemCache(group, Integer
						.parseInt(init_conn), Integer.parseInt(min_conn),
						Integer.parseInt(max_conn), Integer.parseInt(max_idle),
						Integer.parseInt(maint_sleep), address, hashing_alg);

				log.info("Memcached连接初始化成功，分组组名:" + group);

				caches.put(group, cache);
			}
		} catch (Exception e) {
			// Any exception, such as a non-numeric connection setting, ends the whole loop here;
			// groups put before it stay and the rest are never created, and since groups come from
			// a HashSet, which ones those are is not fixed.
			log.error(e.getMessage());
		} finally {
			if (null != ins) {
				try {
					ins.close();
				} catch (IOException e) {
					log.error(e.getMessage());
				}
			}
		}
	}

	private MemCacheFactory() {
	}

	/**
	 * 获取缓存
	 * 
	 * @param cacheName
	 * @return IMemCache
	 */
	public static IMemCache getCache(String cacheName) {
		// An unknown name logs an error and returns null; MemCluster and CacheFactory pass that
		// null on as it is.
		IMemCache cache = caches.get(cacheName);
		if (null == cache) {
			log.error("缓存池中没有可用的连接cacheName=" + cacheName
					+ "，请确认缓存地址是否配置正确、缓存是否开启!");
		}
		return caches.get(cacheName);
	}

	/**
	 * 获取组名
	 * 
	 * @param props
	 * @return Set<String>
	 */
	private static Set<String> getGroups(Properties props) {
		Set<String> groups = new HashSet<String>();
		Set<String> keys = props.stringPropertyNames();
		for (String key : keys) {
			// A key's group is its second dot-separated part, so memcache.session_cache.cluster
			// yields session_cache; the first part is not checked, and a key with no dot is logged
			// and skipped.
			String[] items = StringUtils.split(key, '.');
			if (items.length < 2) {
				log.error("memcache.properties格式有误！ " + key);
				continue;
			}
			groups.add(items[1]);
		}
		return groups;
	}

	/**
	 * 已创建的memcached集群
	 */
	private static Map<String, IMemCache> cacheCluster = new ConcurrentHashMap<String, IMemCache>();

	/**
	 * 获取memcached集群，memcache集群服务数不能超过3
	 * 
	 * @param cacheNames
	 * @return IMemCache
	 */
	public static IMemCache getCluster(String... cacheNames) {
		// The key is the hash of the name array, so order matters: (a, b) and (b, a) become two
		// separate clusters.
		String key = String.valueOf(Arrays.hashCode(cacheNames));
		IMemCache cluster = cacheCluster.get(key);
		if (null == cluster) {
			if (null != cacheCluster.get(key)) {
				return cacheCluster.get(key);
			}
			synchronized (MemCacheFactory.class) {
				// Checked again under the lock so concurrent first callers build one cluster; if
				// MemCluster's constructor throws, for example for more than three names, nothing
				// is stored.
				if (null == cacheCluster.get(key)) {
					cluster = new MemCluster(cacheNames);
					cacheCluster.put(key, cluster);
					if (log.isInfoEnabled())
						log.info("初始化缓存集群" + key + "成功");
				}
			}
		}
		return cacheCluster.get(key);
	}
}
