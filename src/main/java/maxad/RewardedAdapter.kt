/*
 * Starts loading a MAX rewarded ad when the ad unit id is non-empty, and returns false otherwise.
 * The SDK's instance for that unit comes from getInstance. MaxFullScreenListener sends the load
 * outcome to the caller's listener and the reward to the listener given to show.
 */
package maxad

import android.content.Context
import android.os.Bundle
import com.applovin.mediation.ads.MaxRewardedAd
import com.tormelin.advertise.AdResult
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdvertiseListener

/**
 * Loads MAX rewarded ads; a loaded one is handed out as a MaxFullScreenAd.
 */
class RewardedAdapter {
    fun request(context: Context, adUnitId: String?, bundle: Bundle?, listener: AdvertiseListener<AdResult>?): Boolean {
        if (adUnitId.isNullOrEmpty()) return false
        val ad = MaxRewardedAd.getInstance(adUnitId, MaxSdkHelper.getContext(context))
        val result = MaxFullScreenAd(AdType.REWARDED_VIDEO, adUnitId, ad, { it.isReady }, { a, activity -> a.showAd(activity) })
        ad.setListener(MaxFullScreenListener(result, listener))
        ad.loadAd()
        return true
    }
}
