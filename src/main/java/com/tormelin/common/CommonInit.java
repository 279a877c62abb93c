package com.tormelin.common;

import android.content.Context;

import java.io.File;

/**
 * Common set-up: the cache folders the app writes to.
 */
public class CommonInit {
    public static void init(Context context) {
        new File(context.getCacheDir(), "image_cache").mkdirs();
        new File(context.getCacheDir(), "http_cache").mkdirs();
    }
}
