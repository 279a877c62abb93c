package maxad

import android.content.Context
import android.os.Bundle
import com.applovin.mediation.ads.MaxAppOpenAd
import com.tormelin.advertise.AdResult
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdvertiseListener

/**
 * Loads MAX app-open ads for the splash; a loaded one is handed out as a MaxFullScreenAd.
 */
class SplashAdapter {
    fun request(context: Context, adUnitId: String?, bundle: Bundle?, listener: AdvertiseListener<AdResult>?): Boolean {
        if (adUnitId.isNullOrEmpty()) return false
        val ad = MaxAppOpenAd(adUnitId, MaxSdkHelper.getContext(context))
        val result = MaxFullScreenAd(AdType.SPLASH, adUnitId, ad, { it.isReady }, { a, _ -> a.showAd() })
        ad.setListener(MaxFullScreenListener(result, listener))
        ad.loadAd()
        return true
    }
}
