package com.tormelin.common.data;

/**
 * Told how a DataExecutor request went: its reply (whatever its resultState), or why no reply
 * could be read.
 */
public interface DataCallback<T> {
    /** Before the request goes out: its cache key and what it sends. */
    void onPrepare(String key, Object netWriter);

    void onPulled(int requestCode, T result, DataRequest request);

    void onError(int requestCode, int resultCode, DataRequest request);

    /** No reply: resultCode is the transport's code, e the cause (may be null). */
    void onFailure(int requestCode, int resultCode, DataRequest request, Throwable e);
}
