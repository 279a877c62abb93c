/*
 * Hands a cost-query reply to the applyChargeResponse of a weakly held RechargeDialog; the reply
 * is dropped once the dialog has been collected.
 */
package com.tormelin.recharge

import com.tormelin.netprotocol.ProtocolData
import cost.CostQuery
import java.lang.ref.WeakReference

class WeakResponseCallback(private val dialogRef: WeakReference<RechargeDialog?>) : CostQuery.Callback {
    override fun onResponse(response: ProtocolData.Response_3721?, i: Int) {
        val dialog = dialogRef.get()

        if (dialog != null) {
            dialog.applyChargeResponse(response)
        }
    }
}
