package com.tormelin.advertise;

/**
 * Source of the user's consent data; a provider gated on it starts its SDK only once it is ready.
 */
public interface GdprDataUpdate {
    boolean isGdprReady();
}
