// Stand-in for Google Mobile Ads (not served): the test hook of the ad stand-in. Every load
// reports no fill unless a test calls fill(headline); then loads deliver a native ad or banner
// with that headline. Nothing here pays or rewards.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

public final class AdsStandIn {
    private static volatile String fillHeadline;

    private AdsStandIn() {
    }

    /** Test hook: later loads fill with an ad showing this headline. */
    public static void fill(String headline) {
        fillHeadline = headline;
    }

    /** Test hook: back to the default, every load reports no fill. */
    public static void reset() {
        fillHeadline = null;
    }

    static String fillHeadline() {
        return fillHeadline;
    }

    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", MobileAds.ERROR_DOMAIN, null, null);
    }

    /** Runs the callback later on the main Looper, as the SDK delivers its results. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static final class FilledNativeAd extends NativeAd {
        private final String headline;
        private final ResponseInfo responseInfo = new ResponseInfo(AdsStandIn.class.getName());

        FilledNativeAd(String headline) {
            this.headline = headline;
        }

        @Override
        public String getHeadline() {
            return headline;
        }

        @Override
        public ResponseInfo getResponseInfo() {
            return responseInfo;
        }

        @Override
        public void setOnPaidEventListener(OnPaidEventListener listener) {
            // the stand-in never pays, so the listener is never called
        }
    }
}
