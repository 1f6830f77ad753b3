package com.valvalio.mobile.cache.intf;

/**
 * Generic key/value cache contract; every operation may throw, so callers must handle failure of
 * the backing store.
 */
public interface ICache {
	/**
	 * 放入
	 * 
	 * @param key
	 * @param value
	 * @throws Exception
	 */
	public void put(Object key, Object value) throws Exception;

	/**
	 * 获取
	 * 
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public Object get(Object key) throws Exception;

	/**
	 * 删除
	 * 
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public boolean remove(Object key) throws Exception;

	/**
	 * 清空
	 * 
	 * @throws Exception
	 */
	public void clear() throws Exception;
}
