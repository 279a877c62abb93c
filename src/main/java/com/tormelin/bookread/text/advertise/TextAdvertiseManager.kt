package com.tormelin.bookread.text.advertise

/** Reward ads shown to readers: a granted reward starts the ad cool-down. */
object TextAdvertiseManager {
    @JvmStatic
    fun onAdRewarded() {
        AdCountdownHelper.startCoolDown()
    }
}
