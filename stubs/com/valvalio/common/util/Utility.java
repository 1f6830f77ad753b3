package com.valvalio.common.util;

import com.valvalio.common.BaseException;

/**
 * Stand-in for the maker's utility class, which no registry serves: error always throws.
 */
public class Utility {

	public static void error(String message) {
		throw new BaseException(message);
	}
}
