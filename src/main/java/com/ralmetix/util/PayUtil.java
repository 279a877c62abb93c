/*
 * Holds the one context passed to init; each later call replaces it.
 */
package com.ralmetix.util;

import android.content.Context;

/**
 * The payment library's context.
 */
public class PayUtil {
    private static Context context;

    public static void init(Context c) {
        context = c;
    }
}
