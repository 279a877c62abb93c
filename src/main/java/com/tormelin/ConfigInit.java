package com.tormelin;

import android.content.Context;

import com.tormelin.storage.KVFactory;

/**
 * Counts app starts in the "config" store.
 */
public class ConfigInit {
    public static void init(Context context) {
        int starts = KVFactory.getByName("config").getInt("start_count", 0);
        KVFactory.getByName("config").putInt("start_count", starts + 1);
    }
}
