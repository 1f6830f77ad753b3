package com.valvalio.mobile.cache.intf;

import java.util.Map;

/**
 * memcache抽象接口层
 * 
 */
public interface IMemCache {
	
	/**
	 * Checks presence only; the value is not fetched, and it can expire before a following get.
	 */
	public boolean keyExists(String key);
	
	/**
	 * 根据键获取缓存的对象
	 * @param key 键
	 * @return 返回值
	 */
	public Object get(String key);
	
	/**
	 * 根据一组key获取value
	 * @param keys
	 * @return 返回一个MAP对象，以key为键，vlaue为值
	 */
	public Map<String, Object> getMulti(String[] keys);
	
	/**
	 * 添加缓存,并不限制过期
	 * @param key 键
	 * @param value 值
	 * @return 添加结果
	 */
	public boolean set(String key, Object value);
	
	/**
	 * 添加缓存,并设置缓存的过期时间
	 * @param key 键
	 * @param value 值
	 * @param expiry 过期时间
	 * @return 添加结果
	 */
	public boolean set(String key, Object value, long expiry);
	
	/**
	 * 删除缓存
	 * @param key 键
	 * @return 删除结果
	 */
	public boolean delete(String key);
	
	/**
	 * 根据key进行加法操作，增加默认值1
	 * @param key 键
	 * @return 操作后的结果
	 */
	public long incr(String key);
	
	/**
	 * 根据key进行加法操作，增加默认值delta
	 * @param key 键
	 * @param delta 要增加的值
	 * @return 操作后的结果
	 */
	public long incr(String key, long delta);
	
	/**
	 * 根据key进行减法操作，减去默认值1
	 * @param key 键
	 * @return 操作后的结果
	 */
	public long decr(String key);
	
	/**
	 * 根据key进行减法操作，减去默认值delta
	 * @param key 键
	 * @param delta 要减去的值
	 * @return 操作后的结果
	 */
	public long decr(String key, long delta);
	
}
