package com.tormelin.extend

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The app's process-wide coroutine scope: lives as long as the process, on the main thread unless
 * a launch names another dispatcher; one failed job does not cancel the others.
 */
object Utils {
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @JvmStatic
    fun appScope(): CoroutineScope = appScope
}
