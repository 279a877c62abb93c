package com.tormelin.frame.pay

import com.tormelin.netprotocol.ProtocolData
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Where a payment's end is announced. The screen that starts a payment sets its callback
 * ([setPayCallback]); screens that follow every payment register one. A payment that ends unpaid
 * (closed, store unavailable) is announced with [dispatchPayIdle]; a result reaches
 * onPayResult/onSuccess only when the server confirmed the order paid
 * (PayResultConfirmHelper.isPaySuccess), otherwise it counts as unpaid.
 */
object PayManager {
    interface PayCallback {
        fun onSuccess()
        fun onPayResult(result: PayResult?) {}
        fun onCancel() {}
        fun onPayIdle() {}
        fun onPayFinished() {}
    }

    /** A payment's order: the order's data for the server, and the confirmation asked so far. */
    class PayResult(@JvmField var customData: String = "") {
        @JvmField var payResponse: ProtocolData.Response200185? = null
        /** How many times the server was already asked (PayResultConfirmHelper counts it off). */
        @JvmField var queryCount = 0
    }

    @Volatile
    private var current: PayCallback? = null
    private val registered = CopyOnWriteArrayList<PayCallback>()

    @JvmStatic
    fun setPayCallback(callback: PayCallback?) {
        current = callback
    }

    @JvmStatic
    fun registerPayCallback(callback: PayCallback) {
        registered.addIfAbsent(callback)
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

    /** The payment ended without being paid. */
    @JvmStatic
    fun dispatchPayIdle() {
        all().forEach {
            it.onPayIdle()
            it.onCancel()
            it.onPayFinished()
        }
    }

    /** The payment ended with a result; only a server-confirmed paid one counts as paid. */
    @JvmStatic
    fun dispatchPayResult(result: PayResult?) {
        if (!PayResultConfirmHelper.isPaySuccess(result?.payResponse)) {
            dispatchPayIdle()
            return
        }
        all().forEach {
            it.onPayResult(result)
            it.onSuccess()
            it.onPayFinished()
        }
    }
}
