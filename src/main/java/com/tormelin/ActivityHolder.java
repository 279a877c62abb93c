/*
 * Lets a holder hand its activity to code that needs one.
 */
package com.tormelin;

import android.app.Activity;

public interface ActivityHolder {
    Activity getActivity();
}
