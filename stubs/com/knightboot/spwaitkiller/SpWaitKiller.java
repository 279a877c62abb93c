package com.knightboot.spwaitkiller;

import android.content.Context;

/**
 * Stand-in for SpWaitKiller (not served). The library stops Android from waiting on pending
 * SharedPreferences writes when an activity pauses, by replacing a framework queue through
 * reflection; that needs the real framework internals, so here work() only records that it ran.
 */
public class SpWaitKiller {
    private static boolean working;

    public static Builder builder(Context context) {
        return new Builder();
    }

    public void work() {
        working = true;
    }

    public static class Builder {
        public SpWaitKiller build() {
            return new SpWaitKiller();
        }
    }
}
