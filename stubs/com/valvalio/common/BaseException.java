package com.valvalio.common;

/**
 * Stand-in for the maker's base runtime exception, which no registry serves.
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BaseException(String message) {
		super(message);
	}

	public BaseException(Throwable cause) {
		super(cause);
	}
}
