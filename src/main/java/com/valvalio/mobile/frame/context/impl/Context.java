/*
 * Holds one session's context data and a map of JDBC connections opened for it, keyed by data
 * source name, so repeated requests for a source reuse one connection. Connections come from a
 * connection manager shared by all instances and have auto-commit turned off. commit, rollback and
 * destroy walk the map to finish or release every open transaction together. The map is an
 * unsynchronized LinkedHashMap, and the manager binds each instance to one thread.
 */
package com.valvalio.mobile.frame.context.impl;

import com.valvalio.database.dbconn.ConnectionManagerFactory;
import com.valvalio.database.dbconn.DBConnection;
import com.valvalio.database.dbconn.IConnectionManager;
import com.valvalio.mobile.frame.context.IContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 默认的数据库连接池的实现，处理多数据库数据事务
 *
 */
public class Context<Type> implements IContext<Type> {

    private static transient Logger log = Logger.getLogger(Context.class);

    private Type contextData;

    /**
     * Initial capacity of the connection map, not a limit on the number of connections.
     */
    private static final int CONNECTION_INIT_SIZE = 20;

    /**
     * Shared across all Contexts and created lazily on the first connection request.
     */
    private static volatile IConnectionManager manager = null;

    /**
     * -1 means no statement timeout is applied; setConnectionStmtTimeout defines the accepted
     * range.
     */
    private int connectionStmtTimeout = -1;

    /**
     * Insertion order is kept, which fixes the order in which commit, rollback and destroy visit
     * data sources.
     */
    Map<String, Connection> connectionMap = new LinkedHashMap<String, Connection>(CONNECTION_INIT_SIZE);

    public Context(Type contextData) {
        this.contextData = contextData;
    }

    /**
     * 取得单个数据库连接。
     */
    public DBConnection getDBConn(String dataSourceName) throws SQLException {
        // Throws ClassCastException if the manager hands out a Connection that is not a
        // DBConnection.
        return (DBConnection) getConnection(dataSourceName);
    }



    /**
     * 取得数据库的连接。
     * 多次获取同一数据源的事务连接的时，只会返回同一数据连接
     * 支持异步数据源。异步数据源被用来在异步事务范围外执行数据库操作
     * @param dataSourceName 数据源的名称
     * @param async true 返回异步事务数据源 false 返回普通事务数据源
     */
    private Connection getConnection(String dataSourceName, boolean async) throws SQLException {
        // Double-checked creation of the shared manager; a failure is rethrown as
        // IllegalStateException with the cause attached.
        if (manager == null) {
            synchronized(Context.class) {
                try {
                    if (manager == null) {
                        manager = ConnectionManagerFactory.getConnectionManager();
                    }
                }
                catch (Exception e) {
                    throw new IllegalStateException("数据库配置初始化异常", e);
                }
            }
        }

        String key = "";
        // Async connections live under a separate key, e.g. source "crm" is stored as "crm-ASYNC",
        // so one session can hold a transactional and an async connection to the same source at
        // once; both are still fetched from the manager by the plain name.
        if (async) {
            key = dataSourceName + "-ASYNC";
        }
        else {
            key = dataSourceName;
        }
        Connection conn = connectionMap.get(key);
        try {
            // A missing or already closed connection, such as one closed by destroy or close, is
            // replaced by a new one under the same key.
            if (null == conn || conn.isClosed()) {
                if (log.isDebugEnabled()) {
                    log.debug(String.format("会话 [%s] 获取新连接[%s]", Thread.currentThread().getId(), key));
                }
                conn = manager.getConnection(dataSourceName);
                // Auto-commit is off so statements stay pending until this Context commits or
                // rolls back.
                conn.setAutoCommit(false);
                // The statement timeout is applied only to newly opened DBConnection instances,
                // and only when it is positive.
                if (conn instanceof DBConnection && this.getConnectionStmtTimeout() > 0) {
                    ((DBConnection) conn).setStmtTimeout(this.getConnectionStmtTimeout());
                }
                connectionMap.put(key, conn);
            }
        }
        catch (SQLException e) {
            log.error(e.getMessage(), e);
            // A fresh connection that could not be set up is closed instead of leaked.
            if (null != conn && conn != connectionMap.get(key)) {
                conn.close();
            }
            throw new NullPointerException(String.format("会话 [%s] 获取连接 [%s]失败,[%s]", Thread.currentThread().getId(), key, e.getMessage()));
        }
        finally {
            if (log.isDebugEnabled()) {
                log.debug(String.format("会话 [%s] 获取连接 [%s],%s", Thread.currentThread().getId(), key,
                        null != conn ? "成功" : "失败"));
            }
        }

        return conn;
    }

    /**
     * 取得数据库的连接。 多次获取同一数据源的事务连接的时，只会返回同一数据连接
     *
     * @param dataSourceName 数据源的名称
     */
    public Connection getConnection(String dataSourceName) throws SQLException {
        return getConnection(dataSourceName, false);
    }

    /**
     * 取得异步数据库的连接。 异步数据源被用来在异步事务范围外执行数据库操作 多次获取同一数据源的事务连接的时，只会返回同一数据连接
     *
     * @param dataSourceName 数据源的名称
     */
    public Connection getAsyncConnection(String dataSourceName) throws SQLException {
        return getConnection(dataSourceName, true);
    }

    /**
     * 提交所有数据源的事务；一旦有数据源提交失败，其余数据源改为回滚，最后抛出异常
     */
    public void commit() throws SQLException {
    	
        if (log.isDebugEnabled()) {
            log.debug(String.format("会话 [%s] 准备提交事务...", Thread.currentThread().getId()));
        }
        // Once one data source fails, every later one in map order is rolled back instead of
        // committed, while earlier ones stay committed. E.g. with A, B, C where B's commit fails:
        // A commits, B records an error, C rolls back, and one SQLException carrying B's message
        // is thrown.
        boolean hasCommitedError = false;
        StringBuilder sqlerr = null;
        for (Iterator<String> iter = connectionMap.keySet().iterator(); iter.hasNext();) {
            String dataSourceName = iter.next();
            Connection conn = connectionMap.get(dataSourceName);
            if (null != conn) {
                try {
                    if (hasCommitedError) {
                        conn.rollback();
                    }
                    else {
                        conn.commit();
                    }
                    if (log.isDebugEnabled()) {
                        log.debug(String.format("会话 [%s] 提交事务[%s]成功", Thread.currentThread().getId(), dataSourceName));
                    }
                }
                catch (SQLException e) {
                    hasCommitedError = true;
                    if (null == sqlerr) {
                        sqlerr = new StringBuilder();
                        sqlerr.append("会话").append(Thread.currentThread().getId()).append("事务提交异常.");
                    }
                    sqlerr.append("数据源").append(dataSourceName).append(":").append(e.getMessage());
                    log.error(String.format("会话 [%s] 提交事务[%s]失败", Thread.currentThread().getId(), dataSourceName), e);
                }
            }
        }
        
        
        if (null != sqlerr) {
            SQLException e = new SQLException(sqlerr.toString());
            log.error(sqlerr.toString(), e);
            throw e;
        }
    }

    /**
     * 回滚事务，以容错模式回滚所有数据源的事务
     */
    public void rollback() {
        if (log.isDebugEnabled()) {
            log.debug(String.format("会话 [%s] 准备回滚事务...", Thread.currentThread().getId()));
        }
        // Failures from individual rollbacks are collected and logged, never thrown, so every
        // connection gets its rollback attempt.
        StringBuilder sqlerr = null;
        for (Iterator<String> iter = connectionMap.keySet().iterator(); iter.hasNext();) {
            String dataSourceName = iter.next();
            Connection conn = connectionMap.get(dataSourceName);
            if (null != conn) {
                try {
                    conn.rollback();
                    if (log.isDebugEnabled()) {
                        log.debug(String.format("会话 [%s] 回滚事务[%s]成功", Thread.currentThread().getId(), dataSourceName));
                    }
                }
                catch (SQLException e) {
                    if (null == sqlerr) {
                        sqlerr = new StringBuilder();
                        sqlerr.append("会话").append(Thread.currentThread().getId()).append("事务回滚异常.");
                    }
                    sqlerr.append("数据源").append(dataSourceName).append(":").append(e.getMessage());
                    log.error(String.format("会话 [%s] 回滚事务[%s]失败", Thread.currentThread().getId(), dataSourceName), e);
                }
            }
        }
        if (null != sqlerr) {
            log.error(sqlerr.toString());
        }

    }

    /**
     * 关闭连接
     */
    @Override
    public void close(String dataSourceName) throws SQLException {
        // Looks up the exact key, so an async connection must be closed with its suffixed key such
        // as "crm-ASYNC"; the entry stays in the map and getConnection later opens a fresh one.
        Connection conn = connectionMap.get(dataSourceName);
        if (null != conn) {
            if (!conn.isClosed()) {
                conn.close();
                if (log.isDebugEnabled()) {
                    log.debug(String.format("会话 [%s] 关闭连接[%s]成功", Thread.currentThread().getId(), dataSourceName));
                }
            }
            else {
                if (log.isDebugEnabled()) {
                    log.debug(String.format("会话 [%s] 关闭连接[%s]成功，已关闭", Thread.currentThread().getId(), dataSourceName));
                }
            }
        }
    }

    /**
     * 释放所有数据库连接
     */
    public void destroy() throws SQLException {
        if (log.isDebugEnabled()) {
            log.debug(String.format("会话 [%s] 准备关闭连接...", Thread.currentThread().getId()));
        }
        // Closes every open connection, logging rather than throwing individual failures; the
        // entries remain in the map as closed connections.
        StringBuilder sqlerr = null;
        for (Iterator<String> iter = connectionMap.keySet().iterator(); iter.hasNext();) {
            String dataSourceName = iter.next();
            Connection conn = connectionMap.get(dataSourceName);
            if (null != conn) {
                try {
                    if (!conn.isClosed()) {
                        conn.close();
                        if (log.isDebugEnabled()) {
                            log.debug(String.format("会话 [%s] 关闭连接[%s]成功", Thread.currentThread().getId(), dataSourceName));
                        }
                    }
                    else {
                        if (log.isDebugEnabled()) {
                            log.debug(String.format("会话 [%s] 关闭连接[%s]成功，已关闭", Thread.currentThread().getId(),
                                    dataSourceName));
                        }
                    }
                }
                catch (SQLException e) {
                    if (null == sqlerr) {
                        sqlerr = new StringBuilder();
                        sqlerr.append("会话 [").append(Thread.currentThread().getId()).append("] 连接关闭异常.");
                    }
                    sqlerr.append("数据源").append(dataSourceName).append(":").append(e.getMessage());
                    log.error(String.format("会话 [%s] 关闭连接[%s]失败", Thread.currentThread().getId(), dataSourceName), e);
                }
            }
        }
        if (null != sqlerr) {
            log.error(sqlerr.toString());
        }
    }

    public int getConnectionStmtTimeout() {
        return connectionStmtTimeout;
    }

    public void setConnectionStmtTimeout(int connectionStmtTimeout) {
        // Zero or less switches the timeout off (-1), 1 to 600 is stored as given, and above 600
        // an exception is thrown and the old value kept. E.g. 0 gives -1, 30 gives 30, 601 is
        // rejected.
        if (connectionStmtTimeout <= 0) {
            this.connectionStmtTimeout = -1;
            return;
        }
        if (connectionStmtTimeout > 600) {
            throw new IllegalThreadStateException("不能设置不合理的语句超时阀值:" + connectionStmtTimeout);
        }
        this.connectionStmtTimeout = connectionStmtTimeout;
    }

	@Override
	public Type getContextData() {
		return contextData;
	}

	@Override
	public void setContextData(Type contextData) {
		this.contextData = contextData;
	}

	@Override
	public void cleanContextData() {
		// Drops only the context data; the connections in the map are untouched.
		contextData = null;
	}
    

}
