package com.tormelin.extend;

/**
 * Result of a request made with HttpHelper.Builder.request(): onPulled with the parsed response,
 * or onError with the HTTP status (or a ResultCode code) and the cause. Delivered on the main
 * thread unless the builder's callbackInMainThread is false.
 */
public abstract class HttpCallback<T> {
    public HttpCallback() {
    }

    /** The int is the call sites' form; it carries nothing. */
    public HttpCallback(int unused) {
    }

    public abstract void onPulled(T data);

    public abstract void onError(int code, Throwable error);

    /** Download progress in bytes. */
    public void onLoading(long current, long total) {
    }
}
