package com.tormelin.net.poxy;

/** Request durations in ms: of a successful request, and of a failed one. */
public interface IRequestTimeBack {
    void onRequestSuccessTime(long time);

    void onRequestTime(long time);
}
