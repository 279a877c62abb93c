package com.tormelin.advertise.admob.view

import android.content.Context
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Gravity
import android.widget.FrameLayout
import com.google.android.gms.ads.AdView

/**
 * The frame a banner is placed in by loadBannerInto: the banner centred at its own size.
 */
class BannerAdWrapView(context: Context, val adView: AdView) : FrameLayout(context) {
    init {
        addView(adView, LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
    }
}
