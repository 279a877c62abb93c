// Stand-in for the AppLovin MAX SDK (not served): one SDK per process. initialize always
// completes (later, on the main Looper) as the real SDK does, and takes the configuration's
// mediation provider; no ad network is reached, so nothing is ever served from it.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class AppLovinSdk {
    private static AppLovinSdk instance;

    private volatile String mediationProvider;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        if (configuration.getSdkKey() == null || configuration.getSdkKey().isEmpty()) {
            Log.w("AppLovinSdk", "no SDK key given");
        }
        if (configuration.getMediationProvider() != null) {
            mediationProvider = configuration.getMediationProvider();
        }
        AppLovinSdkConfiguration sdkConfiguration = new AppLovinSdkConfiguration() {
        };
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(sdkConfiguration));
        }
    }

    /** There is no mediation debugger without the real SDK; the call is logged instead. */
    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "stand-in: no mediation debugger");
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
