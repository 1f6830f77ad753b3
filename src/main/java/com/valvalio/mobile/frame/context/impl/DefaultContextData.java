/*
 * Serializable session data map with a dirty flag: setData and put both mark the data as changed,
 * while get and getData leave the flag alone.
 */
package com.valvalio.mobile.frame.context.impl;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.mobile.frame.context.IContextData;

import java.io.Serializable;

/**
 * 用户会话上下文信息
 *
 */
public class DefaultContextData  implements IContextData, Serializable  {

	private static final long serialVersionUID = -5586872951008027439L;

	/**
	 * 主要被Session管理的属性集
	 */
	protected IData contextData = new DataMap();

	/**
	 * 用于标记Session中属性集信息是否被修改过
	 */
	protected boolean isDirty;

	/**
	 * Returns the live map, so changes made directly through it do not set isDirty.
	 */
	public IData getData() {
		return contextData;
	}

	public void setData(IData contextData) {
		this.contextData = contextData;
		this.setDirty(true);
	}

	public void put(String key, Object value) {
		contextData.put(key, value);
		this.setDirty(true);
	}

	public Object get(String key) {
		return contextData.get(key);
	}

	public boolean isDirty() {
		return isDirty;
	}

	/**
	 * The flag is cleared only through this setter.
	 */
	public void setDirty(boolean isDirty) {
		this.isDirty = isDirty;
	}

}
