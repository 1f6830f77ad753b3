/*
 * Contract for session data kept as key/value pairs in an IData map, plus a flag telling whether
 * it changed.
 */
package com.valvalio.mobile.frame.context;

import com.valvalio.common.data.IData;

/**
 * 用户会话上下文信息
 * 业务的上下信息可以交给这个接口
 *
 **/
public interface IContextData {

	public IData getData();

	public void setData(IData contextData);

	public void put(String key, Object value);

	public Object get(String key);

	/**
	 * 数据是否被修改
	 */
	public boolean isDirty();

	public void setDirty(boolean isDirty);

}
