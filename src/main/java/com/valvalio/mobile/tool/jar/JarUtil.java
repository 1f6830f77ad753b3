/*
 * Finds where a class was loaded from on disk.
 */
package com.valvalio.mobile.tool.jar;

import java.io.File;

/**
 * jar工具类
 */
public class JarUtil {

	/**
	 * 类所在的jar文件路径；类不在jar中时为其classes目录
	 */
	public static String getJarPath(Class<?> clazz) throws Exception {
		// toURI decodes escapes such as %20 before the path becomes a File.
		return new File(clazz.getProtectionDomain().getCodeSource().getLocation().toURI()).getAbsolutePath();
	}
}
