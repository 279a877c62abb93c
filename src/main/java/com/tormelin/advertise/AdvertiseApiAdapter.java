package com.tormelin.advertise;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Base of the ad providers: every call is answered "not handled here" (false, null, nothing
 * done), so a provider overrides only what its network serves. init keeps the application
 * context and the init listener.
 */
public abstract class AdvertiseApiAdapter implements AdvertiseApi {
    protected Context context;
    protected AdvertiseInitListener initListener;

    @Override
    public void init(Context context, AdvertiseInitListener listener) {
        this.context = context.getApplicationContext();
        this.initListener = listener;
    }

    @Override
    public void requestAd(AdSdkType sdkType, AdType adType, String unitId, AdvertiseListener<?> listener) {
    }

    @Override
    public <T extends AdResult> boolean requestAdvertise(Context context, AdSdkType sdkType, AdType adType, String unitId, Bundle bundle, AdvertiseListener<T> listener) {
        return false;
    }

    @Override
    public boolean isSupport(AdSdkType sdkType, AdType adType) {
        return false;
    }

    @Override
    public void bindView(View view, int type, String unitId) {
    }

    @Override
    public View getAdView(Context context, int position, String unitId, int type) {
        return null;
    }

    @Override
    public void loadFaceBookNativeAd(Context context, String unitId, ViewGroup parent) {
    }

    @Override
    public void registerWebView(WebView webView) {
    }

    @Override
    public <T extends AdvertiseListener<?>> boolean configAdvertise(ViewGroup parent, AdSdkType sdkType, AdType adType, String unitId, Bundle bundle, T listener) {
        return false;
    }

    @Override
    public AdvertiseRewardAd<?> loadRewardAd(Context context, String unitId, AdSdkType sdkType, RewardAdListener listener, boolean isVideo) {
        return null;
    }

    /** The consent source a provider waits for before starting its SDK; ignored by providers without that gate. */
    public void setGDPRUpdate(GdprDataUpdate update) {
    }
}
