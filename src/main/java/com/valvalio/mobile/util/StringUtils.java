/*
 * Joins two string arrays into a new one.
 */
package com.valvalio.mobile.util;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * 合并两个字符串数组，前者在前
     */
    public static String[] mergeStringArray(String[] first, String[] second) {
        String[] result = new String[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        // The second array starts at offset first.length: {"a"} and {"b","c"} give {"a","b","c"}.
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
