/*
 * Joins two path pieces so that exactly one platform separator sits at the seam, whether each
 * piece already has one there or not.
 */
package com.valvalio.mobile.util.helper;

import java.io.File;

public class FileHelper {
	/**
	 * 根据路径连接成新的路径
	 * 
	 * @param front
	 * @param rear
	 * @return String
	 */
	public static String connectFilePath(String front, String rear) {
		String newPath;
		if (front.endsWith(File.separator)) {
			// 前面的以分隔符结尾
			if (rear.startsWith(File.separator)) {
				// Both pieces carry the separator, so rear's leading one is dropped, e.g. "a/" and
				// "/b" give "a/b".
				newPath = front + rear.substring(File.separator.length());
			} else {
				newPath = front + rear;
			}
		} else {
			// 前面的没有以分隔符结尾
			if (rear.startsWith(File.separator)) {
				newPath = front + rear;
			} else {
				// Neither piece has a separator, so one is inserted between them.
				newPath = front + File.separator + rear;
			}
		}
		return newPath;
	}
	
}
