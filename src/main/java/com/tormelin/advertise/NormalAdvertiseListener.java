package com.tormelin.advertise;

/**
 * An AdvertiseListener also told of a shown ad's revenue, clicks, exposure and close.
 */
public interface NormalAdvertiseListener<T> extends AdvertiseListener<T> {
    default void onPayEvent(AdvertiseInfo info) {
    }

    default void onADClicked(AdvertiseInfo info) {
    }

    default void onAdClose(AdvertiseInfo info) {
    }

    default void onAdExposure(AdvertiseInfo info) {
    }
}
