package com.tormelin.shennong.config

/** Told when the hooker's config arrives (onLoaded, the first time) and each time it changes. */
interface IMatrixConfigListener {
    fun onChanged()

    fun onLoaded()
}
