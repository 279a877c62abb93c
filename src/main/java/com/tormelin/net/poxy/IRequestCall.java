package com.tormelin.net.poxy;

/** A request in flight, as handed to onRequestStart (before it is sent). */
public interface IRequestCall {
    void cancel();

    /** Limits the whole call (connect, send, read) to millis; call before it is sent. */
    void timeout(long millis);
}
