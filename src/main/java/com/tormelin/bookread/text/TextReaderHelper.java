package com.tormelin.bookread.text;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tormelin.ApplicationInit;

import java.io.File;

/**
 * Tells an open reader to reload its chapter (after a payment or an account change).
 */
public class TextReaderHelper {
    public static final String ACTION_REFRESH = "com.tormelin.reader.REFRESH";

    public static void refresh() {
        LocalBroadcastManager.getInstance(ApplicationInit.appContext).sendBroadcast(new Intent(ACTION_REFRESH));
    }

    /** Drops the cached chapter texts (ReadInit.chapterDir), e.g. after the language changed. */
    public static void clearCache() {
        File[] files = ReadInit.chapterDir == null ? null : ReadInit.chapterDir.listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f);
            }
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
