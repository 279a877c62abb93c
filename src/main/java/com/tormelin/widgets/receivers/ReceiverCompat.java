/*
 * Registers a broadcast receiver through one entry point that picks the platform call by API
 * level. On Android 13 and later it passes an exported or not-exported flag; earlier it uses the
 * two-argument form. register always chooses not exported.
 */
package com.tormelin.widgets.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.tormelin.analytics.AnalyticsSa;

public class ReceiverCompat {
    public static Intent register(Context context, final BroadcastReceiver broadcastReceiver, IntentFilter filter) {
        return registerWithFlags(context, broadcastReceiver, filter, false);
    }

    public static Intent registerWithFlags(Context context, final BroadcastReceiver broadcastReceiver, IntentFilter filter, boolean isExported) {
        // A null argument returns null before anything is registered. A registration that throws
        // also returns null, after the exception is reported to analytics.
        if (context == null) return null;
        if (broadcastReceiver == null) return null;
        if (filter == null) return null;

        Intent intent = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent = context.registerReceiver(broadcastReceiver, filter, isExported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
            } else {
                intent = context.registerReceiver(broadcastReceiver, filter);
            }
        } catch (Exception exception) {
            AnalyticsSa.reportException(exception);
        }
        return intent;
    }
}
