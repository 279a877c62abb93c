// Stand-in for Google Mobile Ads (not served): loads native ads. A load reports no fill through
// the AdListener (later, on the main Looper), unless a test called AdsStandIn.fill(headline): then
// the native-ad listener gets an ad with that headline.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public final class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        String headline = AdsStandIn.fillHeadline();
        AdsStandIn.post(() -> {
            if (headline != null && builder.nativeAdListener != null) {
                builder.nativeAdListener.onNativeAdLoaded(new AdsStandIn.FilledNativeAd(headline));
            } else if (builder.adListener != null) {
                builder.adListener.onAdFailedToLoad(AdsStandIn.noFill());
            }
        });
    }

    public static final class Builder {
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        /** Every unit answers alike here, so neither argument is kept. */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        /** Options change only how a filled ad is rendered, which the stand-in leaves to the views. */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
