package com.valvalio.database.dbconn;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Stand-in for the maker's connection factory, which no registry serves. Named data sources are
 * read from database.properties on the classpath: name.url, name.user, name.password and an
 * optional name.driver class to load.
 */
public class ConnectionManagerFactory implements IConnectionManager {

	private static final String DATABASE_PROPERTIES = "database.properties";

	private static ConnectionManagerFactory instance;

	private final Properties props = new Properties();

	private ConnectionManagerFactory() throws Exception {
		InputStream in = ConnectionManagerFactory.class.getClassLoader().getResourceAsStream(DATABASE_PROPERTIES);
		if (in == null) {
			throw new SQLException("not found " + DATABASE_PROPERTIES);
		}
		try {
			props.load(in);
		} finally {
			in.close();
		}
	}

	public static synchronized ConnectionManagerFactory getInstance() throws Exception {
		if (instance == null) {
			instance = new ConnectionManagerFactory();
		}
		return instance;
	}

	public static IConnectionManager getConnectionManager() throws Exception {
		return getInstance();
	}

	public DBConnection getConnection(String name) throws SQLException {
		String url = props.getProperty(name + ".url");
		if (url == null) {
			throw new SQLException("data source not configured: " + name);
		}
		String driver = props.getProperty(name + ".driver");
		if (driver != null) {
			try {
				Class.forName(driver);
			} catch (ClassNotFoundException e) {
				throw new SQLException("driver not found: " + driver, e);
			}
		}
		Connection conn = DriverManager.getConnection(url, props.getProperty(name + ".user"),
				props.getProperty(name + ".password"));
		return (DBConnection) Proxy.newProxyInstance(DBConnection.class.getClassLoader(),
				new Class<?>[] { DBConnection.class }, new TimeoutHandler(conn));
	}

	/**
	 * Hands every call to the real connection, and sets the query timeout on the statements that
	 * it creates.
	 */
	private static class TimeoutHandler implements InvocationHandler {

		private final Connection conn;

		private int stmtTimeout = -1;

		TimeoutHandler(Connection conn) {
			this.conn = conn;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if ("setStmtTimeout".equals(method.getName())) {
				stmtTimeout = (Integer) args[0];
				return null;
			}
			Object result;
			try {
				result = method.invoke(conn, args);
			} catch (InvocationTargetException e) {
				throw e.getTargetException();
			}
			if (result instanceof Statement && stmtTimeout > 0) {
				((Statement) result).setQueryTimeout(stmtTimeout);
			}
			return result;
		}
	}
}
