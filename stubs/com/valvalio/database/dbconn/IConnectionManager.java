package com.valvalio.database.dbconn;

import java.sql.SQLException;

/**
 * Stand-in for the maker's connection manager interface, which no registry serves.
 */
public interface IConnectionManager {

	/**
	 * A new connection to the named data source.
	 */
	DBConnection getConnection(String name) throws SQLException;
}
