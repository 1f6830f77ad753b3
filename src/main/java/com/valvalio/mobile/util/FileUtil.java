/*
 * File helpers for existence checks, directory creation and stream copying, built on FileHelper.
 */
package com.valvalio.mobile.util;

import com.valvalio.mobile.util.helper.FileHelper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具类
 */
public class FileUtil extends FileHelper {

    /**
     * 文件是否在classpath下存在
     */
    public static boolean checkFileExistInClasspath(String fileName) {
        return FileUtil.class.getClassLoader().getResource(fileName) != null;
    }

    /**
     * 文件或目录是否存在
     */
    public static boolean check(String path) {
        return new File(path).exists();
    }

    /**
     * 创建目录，包括不存在的上级目录
     */
    public static boolean createDir(String path) {
        // Returns false when the directory already exists, not only on failure.
        return new File(path).mkdirs();
    }

    /**
     * 将输入流写入输出流，写完后关闭两者
     */
    public static void writeFile(InputStream in, OutputStream out) throws Exception {
        try {
            byte[] buffer = new byte[4096];
            int count;
            // Writes only the count that was read, since the last read usually fills just part of
            // the buffer.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            try {
                in.close();
            } finally {
                // The nested finally closes the output even when closing the input throws.
                out.close();
            }
        }
    }
}
