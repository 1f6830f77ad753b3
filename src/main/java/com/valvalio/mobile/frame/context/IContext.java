package com.valvalio.mobile.frame.context;

import com.valvalio.database.dbconn.DBConnection;

import java.sql.SQLException;

/**
 * 定义Context的接口
 * 包括 contextData
 * 包括 Connection
 */
public interface IContext<Type> {

	/**
	 * 取得用户会话上下文信息。
	 */
	public Type getContextData();

    /**
     * 设置用户会话上下文信息。
     */
	public void setContextData(Type contextData);

	/**
	 * 清空用户会话上下文信息。
	 */
	public void cleanContextData();

	/**
	 * 获取数据库连接
	 * @param dataSourceName 数据源的名称
	 */
	public DBConnection getDBConn(String dataSourceName) throws SQLException;

	/**
	 * 提交事务、包含数据库和其他需要提交的操作
	 */
	public void commit() throws SQLException;

	/**
	 * 回滚事务，包含数据库和其他需要事务回滚的操作
	 */
	public void rollback() throws SQLException;

	/**
	 * 清空会话缓存，包括释放数据库连接
	 */
	public void destroy() throws SQLException;

	/**
	 * 关闭单个数据库连接
	 */
	public void close(String dataSourceName) throws SQLException;

}
