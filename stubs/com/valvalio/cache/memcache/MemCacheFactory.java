package com.valvalio.cache.memcache;

import com.valvalio.cache.memcache.interfaces.IMemCache;
import com.valvalio.common.config.XMLConfig;
import com.valvalio.mobile.cache.impl.MemCache;
import com.whalin.MemCached.SockIOPool;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Stand-in for the maker's memcached factory, which no registry serves. Groups are read from
 * memcache.xml on the classpath, for example
 * {@code <memcache><group name="SSN_CACHE" servers="127.0.0.1:11211"/></memcache>}, and each
 * group's client is a {@link MemCache} over the served memcached client.
 */
public class MemCacheFactory {

	private static final String MEMCACHE_XML = "memcache.xml";

	private static final Map<String, IMemCache> caches = new HashMap<String, IMemCache>();

	public static synchronized IMemCache getCache(String name) throws Exception {
		IMemCache cache = caches.get(name);
		if (cache == null) {
			Element root = XMLConfig.getRoot(MEMCACHE_XML);
			for (Node node : XMLConfig.getNodes(root, "group")) {
				Element group = (Element) node;
				if (name.equals(group.attributeValue("name"))) {
					String[] servers = group.attributeValue("servers").split(",");
					cache = new Client(name, servers);
					caches.put(name, cache);
				}
			}
		}
		return cache;
	}

	static class Client extends MemCache implements IMemCache {

		Client(String group, String[] servers) {
			super(group, 5, 5, 20, 60000, 30, servers, SockIOPool.NATIVE_HASH);
		}
	}
}
