/*
 * Static wrappers that add or remove a pre-draw listener on a view's ViewTreeObserver.
 */
package com.tormelin.kotlin.common

import android.view.View
import android.view.ViewTreeObserver

/**
 * Adds and removes pre-draw listeners on a view's tree observer.
 */
class PreDrawAdapter {
    companion object {
        fun addPreDrawListener(view: View, listener: ViewTreeObserver.OnPreDrawListener) {
            view.viewTreeObserver.addOnPreDrawListener(listener)
        }

        /**
         * Removal needs the same listener instance that was added.
         */
        fun removePreDrawListener(view: View, listener: ViewTreeObserver.OnPreDrawListener) {
            view.viewTreeObserver.removeOnPreDrawListener(listener)
        }
    }
}
