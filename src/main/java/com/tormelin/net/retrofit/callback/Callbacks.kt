/*
 * Listeners that RestClient and SaveFileTask call for request lifecycle, success text, failures,
 * progress and saved downloads.
 */
package com.tormelin.net.retrofit.callback

import retrofit2.Call

/** Start, end and timing of one Retrofit call. */
interface IRequest {
    fun onRequestStart(call: Call<*>)
    fun onRequestEnd(call: Call<*>)
    /**
     * Gets a failed request's time, and onRequestSuccessTime a successful one's; neither is called
     * for a time of 0.
     */
    fun onRequestTime(time: Long)
    fun onRequestSuccessTime(time: Long)
}

interface ISuccess {
    fun onSuccess(response: String)
}

interface IFailure {
    fun onFailure(e: Throwable?)
}

interface ILoad {
    fun onLoading(loaded: Long, total: Long)
}

interface IDownload<T> {
    fun onSuccess(responseBody: T)
}

interface IDownSuccess {
    fun onDownSuccess(filePath: String?)
}
