package com.tormelin.bookread.text.advertise;

import com.tormelin.storage.KVFactory;

/**
 * How many pages the reader shows between page ads, as the server last set it.
 */
public class TextAdvertiseHelper {
    public static int pageInterval;

    public static void init() {
        pageInterval = KVFactory.getDefault().getInt("text_ad_page_interval", 0);
    }
}
