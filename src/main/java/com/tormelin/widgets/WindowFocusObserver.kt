package com.tormelin.widgets

import android.view.View
import android.view.ViewTreeObserver

/** Tells its listener when the window showing the view gains or loses focus, while the view is attached. */
class WindowFocusObserver(view: View, private val listener: OnFocusChangeListener) : View.OnAttachStateChangeListener {
    interface OnFocusChangeListener {
        fun onFocusChanged(focused: Boolean)
    }

    private val focusListener = ViewTreeObserver.OnWindowFocusChangeListener { listener.onFocusChanged(it) }

    init {
        view.addOnAttachStateChangeListener(this)
        if (view.isAttachedToWindow) onViewAttachedToWindow(view)
    }

    override fun onViewAttachedToWindow(v: View) {
        v.viewTreeObserver.addOnWindowFocusChangeListener(focusListener)
    }

    override fun onViewDetachedFromWindow(v: View) {
        v.viewTreeObserver.removeOnWindowFocusChangeListener(focusListener)
    }
}
