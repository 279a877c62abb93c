package com.tormelin.advertise

/** State shared between a screen that launches a reward ad and the action that shows it. */
object AdLaunchState {
    /** Set just before a watch-to-unlock ad is launched: its reward is meant to unlock reading. */
    @JvmField
    @Volatile
    var pendingUnlock = false
}
