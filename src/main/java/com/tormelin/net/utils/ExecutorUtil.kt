package com.tormelin.net.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * The app's shared thread pools: [getExecutor] for network and disk work (grows as needed, also
 * OkHttp's dispatcher pool), [getWorkExecutor] for CPU work (one thread per core).
 */
object ExecutorUtil {
    private val ioPool: ExecutorService by lazy { Executors.newCachedThreadPool(factory("io")) }
    private val workPool: ExecutorService by lazy {
        Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors().coerceAtLeast(2), factory("work"))
    }

    @JvmStatic
    fun getExecutor(): ExecutorService = ioPool

    @JvmStatic
    fun getWorkExecutor(): ExecutorService = workPool

    private fun factory(name: String): ThreadFactory {
        val count = AtomicInteger()
        return ThreadFactory { r ->
            Thread(r, "$name-${count.incrementAndGet()}").apply { isDaemon = true }
        }
    }
}
