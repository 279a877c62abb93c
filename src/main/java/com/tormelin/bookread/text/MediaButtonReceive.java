/*
 * Turns each media button release into a local ACTION_MEDIA_KEY broadcast carrying the key code.
 * Listeners inside the app hear headset keys this way without a broadcast to the whole system.
 */
package com.tormelin.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Passes headset media buttons on to the listen player, as a local broadcast with the key code.
 */
public class MediaButtonReceive extends BroadcastReceiver {
    public static final String ACTION_MEDIA_KEY = "com.tormelin.reader.MEDIA_KEY";
    public static final String EXTRA_KEY_CODE = "key_code";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only ACTION_UP passes, so one press sends one key rather than two, one for down and one
        // for up.
        if (event == null || event.getAction() != KeyEvent.ACTION_UP) {
            return;
        }
        Intent key = new Intent(ACTION_MEDIA_KEY);
        key.putExtra(EXTRA_KEY_CODE, event.getKeyCode());
        LocalBroadcastManager.getInstance(context).sendBroadcast(key);
    }
}
