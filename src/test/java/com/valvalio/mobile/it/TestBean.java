/*
 * Bean actions called by the test deployment's interface tests. They echo input, throw errors with
 * or without a code, open and read a session, and write or count rows in a table. Each method
 * takes the request data as an IData and returns the answer map.
 */
package com.valvalio.mobile.it;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.database.dbconn.DBConnection;
import com.valvalio.mobile.frame.bean.AbstractBean;
import com.valvalio.mobile.frame.context.IContext;
import com.valvalio.mobile.frame.context.IContextData;
import com.valvalio.mobile.frame.context.impl.DefaultContextData;
import com.valvalio.mobile.frame.session.impl.AbstractSessionManager;
import com.valvalio.mobile.util.MobileUtility;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The test deployment's bean, named in its server-data.xml.
 */
public class TestBean extends AbstractBean {

	/**
	 * Copies every input entry and adds from=bean, which tests use to tell bean answers from
	 * adapter or context ones.
	 */
	public IData echo(IData param) {
		IData result = new DataMap();
		result.putAll(param);
		result.put("from", "bean");
		return result;
	}

	public IData fail(IData param) {
		// With CODE present, MobileUtility.error is called with MSG and CODE; the tests expect
		// that code back, so the throw below is not reached in that case.
		if (param.containsKey("CODE")) {
			MobileUtility.error(param.getString("MSG", ""), param.getString("CODE", ""));
		}
		// The outer message is "wrapper" and MSG sits in the cause, so a caller must report the
		// innermost message to answer MSG.
		throw new IllegalStateException("wrapper", new IllegalArgumentException(param.getString("MSG", "")));
	}

	@SuppressWarnings("unchecked")
	public IData login(IData param) throws Exception {
		IContextData contextData = new DefaultContextData();
		contextData.put("USER", param.getString("USER", ""));
		((IContext<IContextData>) getContext()).setContextData(contextData);
		IData result = new DataMap();
		result.put("SESSION_ID", AbstractSessionManager.getInstance().getSessionId());
		return result;
	}

	public IData whoami(IData param) throws Exception {
		IData result = new DataMap();
		// Reads USER from the context data that the framework restored from the session; the tests
		// expect code -100 before this runs when no valid session is sent.
		result.put("USER", getContextData().get("USER"));
		return result;
	}

	public IData dbWrite(IData param) throws Exception {
		// Both database methods use the defaultName data source through the context.
		DBConnection conn = getContext().getDBConn("defaultName");
		conn.createStatement().execute("CREATE TABLE IF NOT EXISTS T_NAME (NAME VARCHAR(20))");
		PreparedStatement statement = conn.prepareStatement("INSERT INTO T_NAME (NAME) VALUES (?)");
		statement.setString(1, param.getString("NAME", ""));
		statement.executeUpdate();
		// The flag is checked after the insert, so the row exists when the exception leaves and
		// only a rollback removes it.
		if (param.containsKey("FAIL")) {
			throw new IllegalStateException("write failed");
		}
		return echo(param);
	}

	public IData dbCount(IData param) throws Exception {
		PreparedStatement statement = getContext().getDBConn("defaultName").prepareStatement(
				"SELECT COUNT(*) FROM T_NAME WHERE NAME = ?");
		statement.setString(1, param.getString("NAME", ""));
		ResultSet rs = statement.executeQuery();
		// COUNT(*) always yields one row, so next() needs no check.
		rs.next();
		IData result = new DataMap();
		result.put("COUNT", rs.getInt(1));
		return result;
	}
}
