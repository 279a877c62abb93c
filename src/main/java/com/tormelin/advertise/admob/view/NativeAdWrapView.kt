package com.tormelin.advertise.admob.view

import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import com.tormelin.advertise.AdResult

/**
 * The frame a native ad is placed in by configAdvertise; tagged with its ad so that clearing the
 * container destroys the ad.
 */
class NativeAdWrapView(context: Context) : FrameLayout(context) {
    fun bind(result: AdResult, extra: Bundle?) {
        tag = result
        result.render(this, extra, null)
    }
}
