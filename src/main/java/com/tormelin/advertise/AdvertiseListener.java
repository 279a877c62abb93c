package com.tormelin.advertise;

public interface AdvertiseListener<T> {
    void onAdLoad(T result);

    void onAdError(AdError error);
}
