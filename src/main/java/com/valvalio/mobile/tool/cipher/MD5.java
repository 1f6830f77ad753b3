/*
 * Computes a file's MD5 digest as lowercase hex. The file is read in 4 KB chunks, so large files
 * are never loaded whole.
 */
package com.valvalio.mobile.tool.cipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5摘要工具类。
 *
 */
public class MD5 {
    
    /**
     * 文件内容的MD5值，小写十六进制。
     */
    public static String hexDigestByFile(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // Masking keeps each byte positive and %02x pads it to two digits: byte -1 gives ff
            // and byte 10 gives 0a, so the result is always 32 chars.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
