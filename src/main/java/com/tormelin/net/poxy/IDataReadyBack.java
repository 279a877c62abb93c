package com.tormelin.net.poxy;

/** Runs on the request's worker thread once the response is parsed, before the callback. */
public interface IDataReadyBack<T> {
    void onDataReady(T data, String savePath);
}
