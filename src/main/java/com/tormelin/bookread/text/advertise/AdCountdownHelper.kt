package com.tormelin.bookread.text.advertise

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The cool-down after a rewarded ad: while it runs no other reward ad may be watched. Listeners
 * hear its progress once a second on the main thread, and a last time at zero.
 */
object AdCountdownHelper {
    interface Listener {
        fun onAdProgress(remaining: Long, total: Long)
    }

    class AdCountDown internal constructor() {
        var total = 0L
            private set
        private var endAt = 0L

        fun remaining(): Long = (endAt - SystemClock.elapsedRealtime()).coerceAtLeast(0)

        internal fun start(millis: Long) {
            total = millis
            endAt = SystemClock.elapsedRealtime() + millis
        }
    }

    /** Length of the cool-down after a reward. */
    @JvmStatic
    var coolDownMillis = 30_000L

    private val countDown = AdCountDown()
    private val listeners = CopyOnWriteArrayList<Listener>()
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            val remaining = countDown.remaining()
            listeners.forEach { it.onAdProgress(remaining, countDown.total.coerceAtLeast(1)) }
            if (remaining > 0) handler.postDelayed(this, minOf(1000L, remaining))
        }
    }

    @JvmStatic
    fun getAdCountDown(): AdCountDown = countDown

    /** Starts the cool-down (after a reward). */
    @JvmStatic
    fun startCoolDown(millis: Long = coolDownMillis) {
        countDown.start(millis)
        handler.removeCallbacks(tick)
        handler.post(tick)
    }

    @JvmStatic
    fun register(listener: Listener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    @JvmStatic
    fun unregister(listener: Listener) {
        listeners.remove(listener)
    }
}
