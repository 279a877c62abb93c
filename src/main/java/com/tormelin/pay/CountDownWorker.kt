/*
 * Runs a countdown by reposting one Runnable on a view. start cancels any earlier run, then each
 * run passes the time left to onTick and reschedules itself, until no time is left and onFinish is
 * called. cancel stops the reposting.
 */
package com.tormelin.pay

import android.view.View

/** Counts a time down on a view's thread, telling its callback each second and at the end. */
class CountDownWorker(private val intervalMillis: Int) {
    interface Callback {
        fun onTick(millisLeft: Long)
        fun onFinish()
    }

    var isRunning = false
        private set
    private var view: View? = null
    private var ticker: Runnable? = null

    fun start(view: View, millis: Long, callback: Callback) {
        cancel()
        val step = if (intervalMillis > 0) intervalMillis.toLong() else 1000L
        val endAt = System.currentTimeMillis() + millis
        this.view = view
        isRunning = true
        val r = object : Runnable {
            override fun run() {
                if (!isRunning) return
                val left = endAt - System.currentTimeMillis()
                if (left <= 0) {
                    isRunning = false
                    callback.onFinish()
                } else {
                    callback.onTick(left)
                    // The delay is capped at the time left. With a 1000 ms step and 300 ms left,
                    // the next run lands at the end and calls onFinish.
                    view.postDelayed(this, minOf(step, left))
                }
            }
        }
        ticker = r
        r.run()
    }

    fun cancel() {
        isRunning = false
        ticker?.let { view?.removeCallbacks(it) }
        ticker = null
    }
}
