/*
 * Wraps loaded MAX ads in the app's result types and routes SDK callbacks to the app's listeners.
 * MaxViewResult holds a banner or native view and a release action that destroy runs.
 * MaxFullScreenAd holds a full-screen SDK ad, with lambdas for checking readiness and showing, and
 * lets it be shown once. MaxFullScreenListener is set on the SDK ad. It sends load outcomes to the
 * request's listener, and sends display, click, hide, failure and reward events to the listener
 * that show stored in shownListener. Events that arrive before show are dropped.
 */
package maxad

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.tormelin.advertise.AdResult
import com.tormelin.advertise.AdSdkType
import com.tormelin.advertise.AdType
import com.tormelin.advertise.AdvertiseInfo
import com.tormelin.advertise.AdvertiseListener
import com.tormelin.advertise.AdvertiseRewardAd
import com.tormelin.advertise.RewardVediolAdvertiseListener

/**
 * A loaded MAX banner or native ad: its view, and the shown ad's events for the render listener.
 */
class MaxViewResult(adType: AdType, adUnitId: String, private val view: View, private val release: () -> Unit) :
    AdResult(AdSdkType.MAX, adType, null, adUnitId) {

    /**
     * Detaches the view from any earlier parent before handing it out, so a caller can add the
     * same view to a new container. Android's addView throws IllegalStateException for a view that
     * still has a parent.
     */
    override fun getAdView(context: Context, extra: Bundle?): View {
        (view.parent as? ViewGroup)?.removeView(view)
        return view
    }

    fun onExposure() {
        renderListener?.onAdExposure(AdvertiseInfo(this))
    }

    fun onClicked() {
        renderListener?.onADClicked(AdvertiseInfo(this))
    }

    fun onClosed() {
        renderListener?.onAdClose(AdvertiseInfo(this))
    }

    /**
     * The release action runs after the base class's destroy. For native ads it destroys both the
     * ad and its loader.
     */
    override fun destroy() {
        super.destroy()
        release()
    }
}

/**
 * A MAX full-screen ad (rewarded, interstitial, app-open), shown once when the SDK has it ready.
 */
class MaxFullScreenAd<T>(
    adType: AdType,
    adUnitId: String,
    ad: T,
    private val isReady: (T) -> Boolean,
    private val showAd: (T, Activity) -> Unit
) : AdvertiseRewardAd<T>(AdSdkType.MAX, adType, null, adUnitId, ad) {

    internal var shownListener: RewardVediolAdvertiseListener? = null
    private var shown = false

    override fun show(activity: Activity, listener: RewardVediolAdvertiseListener?): Boolean {
        // A second call, or a call before the SDK ad is ready, returns false and shows nothing.
        // The flag is set only when showAd is about to run.
        if (shown || !isReady(ad)) return false
        shown = true
        // Stored before showAd so that the callbacks MaxFullScreenListener receives while the ad
        // is showing, and after it, reach this listener.
        shownListener = listener
        showAd(ad, activity)
        return true
    }
}

/**
 * MAX full-screen callbacks: the load ends in the request's listener, the shown ad's events
 * (the reward only on onUserRewarded) go to the listener given to show.
 */
class MaxFullScreenListener<R : AdResult>(
    private val result: MaxFullScreenAd<*>,
    private val listener: AdvertiseListener<R>?
) : MaxRewardedAdListener {
    /**
     * Read at each callback rather than captured once, because show sets it later. It is null
     * until then, so earlier display events go nowhere.
     */
    private val shown get() = result.shownListener

    @Suppress("UNCHECKED_CAST")
    override fun onAdLoaded(ad: MaxAd) {
        listener?.onAdLoad(result as R)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        listener?.onAdError(MaxSdkHelper.error(result.adType, result.adUnitId, error))
    }

    override fun onAdDisplayed(ad: MaxAd) {
        shown?.onAdExposure(result.sdkType, result.adType, result.appId, result.adUnitId)
    }

    override fun onAdHidden(ad: MaxAd) {
        shown?.onAdClose(result.sdkType, result.adType, result.appId, result.adUnitId)
    }

    override fun onAdClicked(ad: MaxAd) {
        shown?.onADClicked(result.sdkType, result.adType, result.appId, result.adUnitId)
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        shown?.onAdError(MaxSdkHelper.error(result.adType, result.adUnitId, error))
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        shown?.onAdReward(result.sdkType, result.adType, result.appId, result.adUnitId)
    }
}
