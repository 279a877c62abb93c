package com.tormelin.net.interceptor

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the REQUEST_TIME header (ms from sending the request to receiving the response headers,
 * rounded up) that RestClient and DownloadHandler report through IRequest.
 */
class RequestTimeInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val start = System.nanoTime()
        val response = chain.proceed(chain.request())
        val millis = (System.nanoTime() - start + 999_999) / 1_000_000
        return response.newBuilder().header(HEADER, millis.toString()).build()
    }

    companion object {
        const val HEADER = "REQUEST_TIME"
    }
}
