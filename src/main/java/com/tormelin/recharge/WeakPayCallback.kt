/*
 * Passes payment completion on to a weakly held RechargeDialog. Both onSuccess and onPayResult
 * call its onPaySuccess, and nothing happens once the dialog has been collected.
 */
package com.tormelin.recharge

import com.tormelin.frame.pay.PayManager
import java.lang.ref.WeakReference

class WeakPayCallback(private val dialogRef: WeakReference<RechargeDialog?>) : PayManager.PayCallback {
    override fun onPayIdle() {
    }

    override fun onSuccess() {
        val dialog = dialogRef.get()

        dialog?.onPaySuccess()
    }

    override fun onPayResult(result: PayManager.PayResult?) {
        onSuccess()
    }
}
