package com.tormelin.net.app

/**
 * Keys of the network configuration held by [NetInit]; RestCreator reads each one when it builds
 * its client.
 */
enum class ConfigKeys {
    /** Long: connect, read and write timeout in ms. */
    REQ_TIMEOUT,
    /** okhttp3.Cache for the shared client. */
    CACHE,
    /** okhttp3.Headers added to every request. */
    COMMON_HEADERS,
    /** okhttp3.EventListener.Factory. */
    EVENT_LISTENER_FACTORY,
    /** okhttp3.Interceptor added after the common headers. */
    INTERCEPTOR,
    /** Array<String> of host names the hostname verifier rejects. */
    VERIFY_HOST,
    /** Boolean: run asynchronous calls on ExecutorUtil's executor (default true). */
    USE_APP_EXECUTE_SERVICE,
    /** Boolean: leave the proxy to the system ProxySelector instead of connecting directly. */
    ENABLE_PROXY
}
