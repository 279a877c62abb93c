// Stand-in for FreeReflection (not served): on Android 9+ it lifts the hidden-API restrictions of
// ART. A JVM (and Robolectric) has no such restrictions, so there is nothing to unseal: 0 (success).
package me.weishu.reflection;

import android.content.Context;

public final class Reflection {
    private Reflection() {
    }

    /** 0 when hidden APIs can be reached afterwards, which on a JVM they always can. */
    public static int unseal(Context context) {
        return 0;
    }
}
