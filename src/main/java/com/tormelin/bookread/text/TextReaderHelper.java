package com.tormelin.bookread.text;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tormelin.ApplicationInit;

/**
 * Tells an open reader to reload its chapter (after a payment or an account change).
 */
public class TextReaderHelper {
    public static final String ACTION_REFRESH = "com.tormelin.reader.REFRESH";

    public static void refresh() {
        LocalBroadcastManager.getInstance(ApplicationInit.appContext).sendBroadcast(new Intent(ACTION_REFRESH));
    }
}
