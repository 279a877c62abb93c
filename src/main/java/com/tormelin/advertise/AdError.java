package com.tormelin.advertise;

/**
 * Why an ad request failed: the network's code and message (or the app's own, e.g. 9996 no ad in
 * the cache, 9999 no ad).
 */
public class AdError {
    public int code;
    public String message;
    public AdSdkType sdkType;
    public AdType adType;
    public String appId;
    public String adUnitId;
    /** The network's own detail of the failure (its response info), or null. */
    public Object responseInfo;

    public AdError(AdSdkType sdkType, AdType adType, String appId, String adUnitId, int code, String message) {
        this(sdkType, adType, appId, adUnitId, code, message, null);
    }

    public AdError(AdSdkType sdkType, AdType adType, String appId, String adUnitId, int code, String message, Object responseInfo) {
        this.sdkType = sdkType;
        this.adType = adType;
        this.appId = appId;
        this.adUnitId = adUnitId;
        this.code = code;
        this.message = message;
        this.responseInfo = responseInfo;
    }

    @Override
    public String toString() {
        return "AdError{" + sdkType + " " + adType + " " + adUnitId + " " + code + ": " + message + "}";
    }
}
