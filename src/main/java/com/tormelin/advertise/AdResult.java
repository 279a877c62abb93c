package com.tormelin.advertise;

/**
 * Base of what a provider hands back for a loaded ad.
 */
public class AdResult {
    public AdSdkType sdkType = AdSdkType.NONE;
    public AdType adType = AdType.NONE;
    public String unitId;
}
