package com.tormelin.extend.data;

/**
 * What the network layer may ask of a request's URL: a test-server rewrite, retries, and a
 * failed request to report. By default none is rewritten or retried and nothing is reported.
 */
public interface UrlProxiable {
    default String qaNewUrl(String oldUrl) {
        return oldUrl;
    }

    default boolean isProxyWork() {
        return false;
    }

    default boolean isQARetry() {
        return false;
    }

    default boolean isForceRetry() {
        return false;
    }

    default String getRetryUrl(String oldUrl) {
        return oldUrl;
    }

    /** When the app language last changed (ms); 0 when never. */
    default long getLanguageChangeTime() {
        return 0;
    }

    default void onNetWorkError(String url, Throwable throwable) {
    }
}
