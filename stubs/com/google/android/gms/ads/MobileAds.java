// Stand-in for Google Mobile Ads (not served): SDK start-up. initialize always completes (later,
// on the main Looper) with one adapter entry saying no ads are served; the ad inspector cannot
// open and says so.
package com.google.android.gms.ads;

import android.content.Context;
import android.webkit.WebView;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public final class MobileAds {
    static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        AdapterStatus self = new AdapterStatus() {
            @Override
            public String getDescription() {
                return "stand-in: no ad network is reached";
            }

            @Override
            public int getLatency() {
                return 0;
            }
        };
        Map<String, AdapterStatus> map = Collections.singletonMap(MobileAds.class.getName(), self);
        InitializationStatus status = () -> map;
        if (listener != null) AdsStandIn.post(() -> listener.onInitializationComplete(status));
    }

    /** Nothing measures web-view ads here, so there is nothing to register the view with. */
    public static void registerWebView(WebView webView) {
    }

    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        AdInspectorError error = new AdInspectorError(AdInspectorError.ERROR_CODE_FAILED_TO_LOAD,
                "The ad inspector is not available in the stand-in.", ERROR_DOMAIN);
        AdsStandIn.post(() -> listener.onAdInspectorClosed(error));
    }
}
