package com.tormelin.mainutil.mutil;

/**
 * Reading numbers from text.
 */
public class NumberUtils {
    /** True for a whole number that fits an int, e.g. "12" or "-3". */
    public static boolean isNumber(String text) {
        return text != null && parseInt(text, 0) == parseInt(text, 1);
    }

    public static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
