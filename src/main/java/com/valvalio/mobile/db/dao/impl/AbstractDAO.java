/*
 * Shares a connection-name field among DAOs, which getConnName returns.
 */
package com.valvalio.mobile.db.dao.impl;

import com.valvalio.mobile.db.dao.IBaseDao;

/**
 * 数据库抽象DAO，实现公共部分
 *
 */
public abstract class AbstractDAO implements IBaseDao {

	/**
	 * 数据连接名字
	 */
	protected String connName;
	
	@Override
	public String getConnName() {
		// Null unless a subclass assigns connName.
		return connName;
	}

}
