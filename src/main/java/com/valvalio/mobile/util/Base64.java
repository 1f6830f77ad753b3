package com.valvalio.mobile.util;

/**
 * Base64编码
 */
public class Base64 {

    public static String encode(byte[] data) {
        // Standard alphabet with padding and no line breaks.
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * Line breaks and other characters outside the alphabet are skipped.
     */
    public static byte[] decodeByte(String data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
