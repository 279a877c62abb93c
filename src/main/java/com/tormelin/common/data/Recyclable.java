package com.tormelin.common.data;

/**
 * A pooled object that clears its references when it goes back to the pool.
 */
public interface Recyclable {
    void onRelease();
}
