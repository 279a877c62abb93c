/*
 * Null-tolerant checks: isEmpty looks only at length, while isBlank also treats text that is only
 * whitespace, such as "  ", as empty.
 */
package com.tormelin.changdulib.util;

public class StringUtil {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
