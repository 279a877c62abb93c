package com.tormelin.bookstore

import android.view.View
import com.tormelin.AndroidCompatUtils
import com.tormelin.R
import com.tormelin.advertise.AdError
import com.tormelin.advertise.AdSdkType
import com.tormelin.advertise.AdvertiseFactory
import com.tormelin.advertise.AdvertiseRewardAd
import com.tormelin.advertise.RewardAdListener
import com.tormelin.advertise.RewardVideoAdvertiseAdapter
import com.tormelin.common.ToastUtil
import com.tormelin.netprotocol.data.AdFreeListHeaderVo
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The store's watch-ad strips: a tap shows the strip's tip to the registered listeners (the arrow
 * tip above the strip) and plays the strip's rewarded ad. Nothing is granted here: whether
 * ad-free reads are left comes from the server with the next page.
 */
object StoreAdHeaderManager {
    private val listeners = CopyOnWriteArrayList<IStoreAdHeaderListener>()

    fun register(listener: IStoreAdHeaderListener) {
        listeners.addIfAbsent(listener)
    }

    fun unregister(listener: IStoreAdHeaderListener) {
        listeners.remove(listener)
    }

    fun watchAd(anchor: View, header: AdFreeListHeaderVo) {
        listeners.forEach { it.onAdHeaderUpdate(anchor, header) }
        val activity = AndroidCompatUtils.findActivity(anchor) ?: return
        val listener = object : RewardAdListener {
            override fun onAdLoad(ad: AdvertiseRewardAd<*>) {
                ad.show(activity, RewardVideoAdvertiseAdapter())
            }

            override fun onAdError(error: AdError) {
                ToastUtil.showToast(R.string.store_ad_no_fill)
            }

            override fun onAdReward() {
            }

            override fun onAdClose() {
            }
        }
        val ad = AdvertiseFactory.getInstance().loadRewardAd(activity, header.adUnitId, AdSdkType.ADMOB, listener, false)
        if (ad == null) {
            ToastUtil.showToast(R.string.store_ad_no_fill)
        }
    }
}
