package com.tormelin.advertise;

/**
 * Why an ad request failed.
 */
public class AdError {
    public int code;
    public String message;
    public AdSdkType sdkType;
    public AdType adType;
    public String unitId;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
