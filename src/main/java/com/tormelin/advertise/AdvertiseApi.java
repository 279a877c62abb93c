/*
 * Declares what an ad provider offers: set-up, support checks, ad requests, building or binding ad
 * views, and reward ads. getSupportSdk and startTestAd have defaults, so a provider need not
 * implement them.
 */
package com.tormelin.advertise;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * An ad provider, found through ServiceLoader by AdvertiseFactory.
 */
public interface AdvertiseApi {
    void requestAd(AdSdkType sdkType, AdType adType, String unitId, AdvertiseListener<?> listener);

    <T extends AdResult> boolean requestAdvertise(Context context, AdSdkType sdkType, AdType adType, String unitId, Bundle bundle, AdvertiseListener<T> listener);

    void init(Context context, AdvertiseInitListener listener);

    boolean isSupport(AdSdkType sdkType, AdType adType);

    void bindView(View view, int type, String unitId);

    View getAdView(Context context, int position, String unitId, int type);

    void loadFaceBookNativeAd(Context context, String unitId, ViewGroup parent);

    void registerWebView(WebView webView);

    <T extends AdvertiseListener<?>> boolean configAdvertise(ViewGroup parent, AdSdkType sdkType, AdType adType, String unitId, Bundle bundle, T listener);

    /**
     * AdvertiseApiAdapter returns null here, so a provider that serves no reward ads hands back
     * nothing.
     */
    AdvertiseRewardAd<?> loadRewardAd(Context context, String unitId, AdSdkType sdkType, RewardAdListener listener, boolean isVideo);

    /**
     * A provider that does not override this reports NONE as its network.
     */
    default AdSdkType getSupportSdk() {
        return AdSdkType.NONE;
    }

    default void startTestAd() {
    }
}
