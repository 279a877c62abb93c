package maxad

import android.content.Context
import com.applovin.mediation.MaxError
import com.tormelin.advertise.AdError
import com.tormelin.advertise.AdSdkType
import com.tormelin.advertise.AdType

/**
 * The application context MAX ads load with, and MAX errors in the app's terms.
 */
object MaxSdkHelper {
    private var context: Context? = null

    fun setContext(context: Context?) {
        this.context = context?.applicationContext
    }

    fun getContext(context: Context): Context = this.context ?: context.applicationContext

    fun error(adType: AdType, adUnitId: String?, error: MaxError): AdError =
        AdError(AdSdkType.MAX, adType, null, adUnitId, error.code, error.message, error)
}
