package com.valvalio.cache.memcache.interfaces;

/**
 * Stand-in for the maker's memcached client interface, which no registry serves.
 */
public interface IMemCache {

	Object get(String key);

	boolean set(String key, Object value);

	boolean delete(String key);
}
