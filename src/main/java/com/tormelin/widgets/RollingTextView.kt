package com.tormelin.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A price text that can roll to a new value: the new text slides in from below, and the callback
 * hears when the roll has ended.
 */
class RollingTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    interface ScrollEndCallback {
        fun onScrollEnd() {}
    }

    private var scrollEndCallback: ScrollEndCallback? = null

    fun setScrollEndCallBack(callback: ScrollEndCallback?) {
        scrollEndCallback = callback
    }

    /** Shows text; with roll (and a changed text) it slides in first. */
    fun setRollingText(text: CharSequence?, roll: Boolean) {
        val changed = text.toString() != this.text.toString()
        setText(text)
        if (!roll || !changed) return
        animate().cancel()
        translationY = height.toFloat()
        animate().translationY(0f).setDuration(400).withEndAction { scrollEndCallback?.onScrollEnd() }.start()
    }
}
