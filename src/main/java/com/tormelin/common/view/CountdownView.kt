package com.tormelin.common.view

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view counting down to zero on the main thread: [start] with the remaining time, the text
 * shows [format] of what is left, the listener hears each tick and the end.
 */
abstract class CountdownView<T : CountdownView<T>> @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    fun interface OnCountdownListener<in T> {
        fun onTick(view: T?, millis: Long) {}
        fun onEnd(view: T?)
    }

    private var endAt = 0L
    private var remain = 0L
    private var running = false
    private var interval = 1000L
    private var listener: OnCountdownListener<T>? = null

    private val ticker = object : Runnable {
        override fun run() {
            if (!running) return
            remain = (endAt - SystemClock.elapsedRealtime()).coerceAtLeast(0)
            text = format(remain)
            @Suppress("UNCHECKED_CAST")
            val self = this@CountdownView as T
            if (remain <= 0) {
                running = false
                listener?.onEnd(self)
            } else {
                listener?.onTick(self, remain)
                postDelayed(this, minOf(interval, remain))
            }
        }
    }

    abstract fun format(millis: Long): CharSequence

    fun setOnCountdownListener(intervalMillis: Long, listener: OnCountdownListener<T>?) {
        if (intervalMillis > 0) interval = intervalMillis
        this.listener = listener
    }

    /** The end alone, with the view as a plain View. */
    fun setOnCountdownEndListener(onEnd: (View) -> Unit) {
        listener = OnCountdownListener { onEnd(this) }
    }

    fun start(millis: Long) {
        removeCallbacks(ticker)
        endAt = SystemClock.elapsedRealtime() + millis
        remain = millis.coerceAtLeast(0)
        running = true
        ticker.run()
    }

    /** Stops counting; the remaining time stays. */
    fun stop() {
        running = false
        removeCallbacks(ticker)
    }

    /** Stops and forgets the countdown. */
    fun reset() {
        stop()
        remain = 0
    }

    fun clear() {
        text = ""
    }

    fun getRemainTime(): Long = if (running) (endAt - SystemClock.elapsedRealtime()).coerceAtLeast(0) else remain

    fun isRunning(): Boolean = running

    override fun onDetachedFromWindow() {
        removeCallbacks(ticker)
        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (running) post(ticker)
    }
}
