package com.tormelin.mainutil.mutil;

/**
 * Numbers from the server's text fields.
 */
public class MathUtils {
    /** The text's integer, 0 when it has none. */
    public static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** True for an optionally signed run of digits. */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("[-+]?\\d+");
    }
}
