package com.tormelin.frame.pay

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Where a payment's outcome is announced: the screen that started the payment sets its callback
 * ([setPayCallback]), screens that follow every payment register one. The pay flow calls
 * [dispatchPayResult] when a payment ends with a result and [dispatchCancel] when it is given up.
 */
object PayManager {
    interface PayCallback {
        fun onSuccess()
        fun onPayResult(result: PayResult?)
        fun onCancel() {}
    }

    /** A payment's outcome; [success] only when the payment was confirmed paid. */
    class PayResult(@JvmField val success: Boolean, @JvmField val resultCode: Int, @JvmField val message: String?)

    @Volatile
    private var current: PayCallback? = null
    private val registered = CopyOnWriteArrayList<PayCallback>()

    @JvmStatic
    fun setPayCallback(callback: PayCallback?) {
        current = callback
    }

    @JvmStatic
    fun registerPayCallback(callback: PayCallback) {
        if (!registered.contains(callback)) registered.add(callback)
    }

    @JvmStatic
    fun unregisterPayCallback(callback: PayCallback) {
        registered.remove(callback)
    }

    /** Forgets the current payment's callback. */
    @JvmStatic
    fun release() {
        current = null
    }

    private fun all(): List<PayCallback> = listOfNotNull(current) + registered

    @JvmStatic
    fun dispatchPayResult(result: PayResult?) {
        all().forEach {
            if (result?.success == true) it.onSuccess()
            it.onPayResult(result)
        }
    }

    @JvmStatic
    fun dispatchCancel() {
        all().forEach { it.onCancel() }
    }
}
