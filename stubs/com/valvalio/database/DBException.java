package com.valvalio.database;

import com.valvalio.common.BaseException;

/**
 * Stand-in for the maker's database exception, which no registry serves.
 */
public class DBException extends BaseException {

	private static final long serialVersionUID = 1L;

	public DBException(String message) {
		super(message);
	}
}
