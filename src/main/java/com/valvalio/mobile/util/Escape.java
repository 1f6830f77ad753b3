package com.valvalio.mobile.util;

/**
 * JavaScript escape编码的解码
 */
public class Escape {

    /**
     * Decodes %XX and %uXXXX; any other character, and a % not followed by hex digits, is kept.
     */
    public static String unescape(String src) {
        StringBuilder sb = new StringBuilder(src.length());
        int i = 0;
        while (i < src.length()) {
            char c = src.charAt(i);
            if (c == '%') {
                // "%41" gives "A" and "%u4E2D" gives one char. A "%u" followed by fewer than four
                // hex digits, or a trailing "%", is copied unchanged.
                int len = (i + 1 < src.length() && src.charAt(i + 1) == 'u') ? 4 : 2;
                int start = len == 4 ? i + 2 : i + 1;
                if (start + len <= src.length() && src.substring(start, start + len).matches("[0-9a-fA-F]+")) {
                    sb.append((char) Integer.parseInt(src.substring(start, start + len), 16));
                    i = start + len;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }
}
