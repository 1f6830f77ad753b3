/*
 * Locates the classes directory and the lib directory beside it, and loads native libraries from
 * that lib directory.
 */
package com.valvalio.mobile.util;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 本地库加载，以及库文件和脚本的存放目录
 */
public class LibraryLoad {

    /**
     * 定位框架所在的jar或classes目录所用的类
     */
    public static final Class<?> currClass = LibraryLoad.class;

    /**
     * classes目录的绝对路径，不以分隔符结尾
     */
    public static String getClassesPath() throws Exception {
        return new File(currClass.getClassLoader().getResource("").toURI()).getAbsolutePath();
    }

    /**
     * 库文件目录：classes目录旁的lib目录，在web应用中即WEB-INF/lib
     */
    public static String getLibPath() throws Exception {
        // Parent of the classes directory: /app/WEB-INF/classes gives /app/WEB-INF/lib.
        return new File(getClassesPath()).getParent() + File.separator + "lib";
    }

    /**
     * 从库文件目录加载本地库；文件不存在时抛出异常
     */
    public static void loadLib(String libName) throws Exception {
        // mapLibraryName adds the platform's prefix and suffix, so "zip" becomes libzip.so on
        // Linux and zip.dll on Windows.
        File lib = new File(getLibPath(), System.mapLibraryName(libName));
        if (!lib.isFile()) {
            throw new FileNotFoundException("本地库不存在: " + lib.getAbsolutePath());
        }
        System.load(lib.getAbsolutePath());
    }
}
