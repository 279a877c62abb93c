// Stand-in for Google Mobile Ads (not served): the test hooks of the ad stand-in. Every load
// reports no fill unless a test calls fill(headline); then loads deliver a native ad or banner
// with that headline, or a full-screen ad. A shown full-screen ad stays on screen until a test
// calls reward(type, amount) (the user earned it and closed the ad) or close(). Nothing here
// pays, and nothing rewards unless a test calls reward.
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
        showing = null;
    }

    static FullScreenStandIn showing;

    /**
     * Test hook: the user watched the full-screen ad on screen to the end: a rewarded ad earns
     * (type, amount), then the ad is closed. False when no ad is on screen.
     */
    public static boolean reward(String type, int amount) {
        FullScreenStandIn ad = showing;
        if (ad == null) return false;
        ad.reward(new com.google.android.gms.ads.rewarded.RewardItem() {
            @Override
            public int getAmount() {
                return amount;
            }

            @Override
            public String getType() {
                return type;
            }
        });
        return close();
    }

    /** Test hook: the user closes the full-screen ad on screen, earning nothing. */
    public static boolean close() {
        FullScreenStandIn ad = showing;
        if (ad == null) return false;
        showing = null;
        ad.dismiss();
        return true;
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

        /** Holds nothing to release. */
        @Override
        public void destroy() {
        }
    }
}
