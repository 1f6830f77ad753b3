package com.valvalio.database.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Stand-in for the maker's DAO helper, which no registry serves.
 */
public class DaoHelper {

	/**
	 * A column's value by its SQL type: character types as String, the rest as the driver's
	 * object.
	 */
	public static Object getValueByResultSet(ResultSet rs, int type, String name) throws SQLException {
		switch (type) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.CLOB:
			return rs.getString(name);
		default:
			return rs.getObject(name);
		}
	}
}
