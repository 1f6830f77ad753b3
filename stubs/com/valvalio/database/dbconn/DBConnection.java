package com.valvalio.database.dbconn;

import java.sql.Connection;

/**
 * Stand-in for the maker's connection type, which no registry serves: a connection whose
 * statement timeout is applied to every statement it creates.
 */
public interface DBConnection extends Connection {

	/**
	 * Query timeout in seconds for the statements created afterwards; 0 or less leaves the
	 * driver's setting.
	 */
	void setStmtTimeout(int seconds);
}
