package com.tormelin.analytics

/** A list item or view that reports itself when it is on screen. */
interface Exposable {
    fun expose()
}
