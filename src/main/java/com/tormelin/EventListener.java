package com.tormelin;

import android.os.Bundle;

/**
 * Told of a named tracking event with its data.
 */
public interface EventListener {
    void onEvent(String event, Bundle bundle);
}
