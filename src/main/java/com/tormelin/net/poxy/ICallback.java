package com.tormelin.net.poxy;

/** Events of one request made through IHttpProcessor. */
public interface ICallback<T> {
    void onSuccess(T result);

    void onFailure(Throwable error);

    void onLoading(long loaded, long total);

    void onRequestStart(IRequestCall call);

    void onRequestEnd(IRequestCall call);
}
