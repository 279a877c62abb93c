package com.tormelin.analytics;

/**
 * Something on screen whose exposure (being seen) is reported.
 */
public interface Exposable {
    void expose();
}
