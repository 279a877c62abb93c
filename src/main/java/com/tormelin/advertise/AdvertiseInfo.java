package com.tormelin.advertise;

import java.util.Map;

/**
 * What an ad event is about: network, format, app and unit of the ad, the adapter that served
 * it and, for a paid event, its revenue.
 */
public class AdvertiseInfo {
    public AdSdkType sdkType;
    public AdType adType;
    public String appId;
    public String adUnitId;
    public AdResult result;
    public String adapterClassName;
    public Map<String, Object> revenueInfo;

    public AdvertiseInfo(AdSdkType sdkType, AdType adType, String appId, String adUnitId) {
        this.sdkType = sdkType;
        this.adType = adType;
        this.appId = appId;
        this.adUnitId = adUnitId;
    }

    public AdvertiseInfo(AdResult result) {
        this(result.sdkType, result.adType, result.appId, result.adUnitId);
        this.result = result;
    }
}
