/*
 * Start and end hooks of one request, given its IRequestCall.
 */
package com.tormelin.net.poxy;

public interface IRequestBack {
    void onRequestStart(IRequestCall call);

    void onRequestEnd(IRequestCall call);
}
