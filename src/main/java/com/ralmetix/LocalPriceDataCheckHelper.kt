package com.ralmetix

import android.content.Context
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.ralmetix.business.GoodsInfoService
import com.tormelin.frame.FrameConst
import com.tormelin.localprice.LocalPriceHelper
import com.tormelin.net.utils.ExecutorUtil
import java.io.File

/**
 * Keeps the local prices usable: drops those that no longer fit, and asks the store again for the
 * saved items when none are known.
 */
object LocalPriceDataCheckHelper {

    /** The prices shown on public (web) pages: drops local prices without a currency mark. */
    fun checkPublicPrices() {
        LocalPriceHelper.checkSymbol()
    }

    /** With no local price known and items saved for a query, asks the store for their prices. */
    fun checkPrices() {
        val context = FrameConst.appContext ?: return
        if (!LocalPriceHelper.isDataInValid() || !File(LocalPriceHelper.getSavePath(context)).exists()) {
            return
        }
        queryStorePrices(context, null)
    }

    /**
     * Connects to the store, asks it for the saved items' prices (GoodsInfoService) and ends the
     * connection; done runs when the chain has ended, whatever the store answered.
     */
    fun queryStorePrices(context: Context, done: Runnable?) {
        val billing = GoogleBilling(context)
        billing.connect(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                ExecutorUtil.getExecutor().execute {
                    GoodsInfoService.queryFromSavedData(billing) {
                        billing.endConnection()
                        done?.run()
                    }
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    /** The product to price an item as: the store's own product (pay code 12) when listed, else itemId. */
    fun getLocalItem(itemId: String?, allItems: List<com.tormelin.netprotocol.data.SvipChargeInfoDto>?): String? {
        return allItems?.firstOrNull { it.code == 12 }?.itemId ?: itemId
    }
}
