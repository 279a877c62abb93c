/*
 * Implements IHttpProcessor on top of RestClient. Each request method fills a fresh RestClient
 * builder with the URL, body or parameters, headers and sync flag, and adapts RestClient's
 * callbacks to the caller's listeners. It then builds the client, runs it with a RequestMethod and
 * returns the resulting SynResponseData. Success payloads, progress and failures go only to
 * callback. Request start and end go to requestBack first and then to callback, and timing values
 * go only to requestTimeBack. Any listener may be null, in which case its events are dropped.
 */
package com.tormelin.net.retrofit

import com.tormelin.net.poxy.ICallback
import com.tormelin.net.poxy.IHttpProcessor
import com.tormelin.net.poxy.IRequestBack
import com.tormelin.net.poxy.IRequestCall
import com.tormelin.net.poxy.IRequestTimeBack
import com.tormelin.net.poxy.SynResponseData
import com.tormelin.net.retrofit.callback.IDownload
import com.tormelin.net.retrofit.callback.IFailure
import com.tormelin.net.retrofit.callback.ILoad
import com.tormelin.net.retrofit.callback.IRequest
import com.tormelin.net.retrofit.callback.ISuccess

import java.io.File
import java.util.HashMap

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import retrofit2.Call

class RetrofitProcessor : IHttpProcessor{
    /**
     * Shares RestCreator's cached client, so timeouts, interceptors and proxy mode match those
     * used by requests made through RestCreator's service.
     */
    override fun getClient(): OkHttpClient {
        return RestCreator.getClient()
    }

    /**
     * 下载
     */
    override fun <T> downLoad(url: String, header: HashMap<String, String>?, file_path: String, synchronization: Boolean?, newClient: Boolean?, callback: ICallback<T>?,  requestBack: IRequestBack?,  requestTimeBack: IRequestTimeBack?): SynResponseData? {
        // Downloads url into file_path. Unlike the other methods, it passes newClient on to the
        // builder, receives the body through onDownload instead of onSuccess, and runs through
        // download instead of execute.
        val builder = RestClient
            .builder()
        builder.url = url
        builder.filePath = file_path
        // A null synchronization or newClient is treated as false.
        builder.sync = synchronization ?: false
        builder.newClient = newClient ?: false
        builder.headers = header
        builder.onDownload = object : IDownload<ResponseBody?> {
            override fun onSuccess(responseBody: ResponseBody?) {
                // T is erased at runtime, so this cast checks nothing and never turns a non-null
                // body into null; the ResponseBody reaches the caller as is, and a type mismatch
                // shows up only where the caller uses the value as T.
                callback?.onSuccess(responseBody as? T)
            }
        }
        builder.loader = object : ILoad {
            override fun onLoading(loaded: Long, total: Long) {
                // loaded and total are passed through unchanged; a caller that wants 50% from 512
                // of 1024 bytes computes it on its own side.
                callback?.onLoading(loaded, total)
            }
        }
        builder.onRequest = object : IRequest {
            override fun onRequestStart(call: Call<*>) {
                // The Retrofit call is converted to IRequestCall once, and that same object goes
                // to both listeners.
                val requestCall: IRequestCall = call.toRequestCall()
                requestBack?.onRequestStart(requestCall)
                callback?.onRequestStart(requestCall)
            }

            override fun onRequestEnd(call: Call<*>) {
                val requestCall: IRequestCall = call.toRequestCall()
                requestBack?.onRequestEnd(requestCall)
                callback?.onRequestEnd(requestCall)
            }

            // Both timing values go only to requestTimeBack; callback never sees them.
            override fun onRequestTime(time: Long) {
                requestTimeBack?.onRequestTime(time)
            }

            override fun onRequestSuccessTime(time: Long) {
                requestTimeBack?.onRequestSuccessTime(time)
            }
        }
        builder.onFailure = object : IFailure {
            override fun onFailure(e: Throwable?) {
                // Failures are reported only to callback, not to requestBack.
                callback?.onFailure(e)
            }
        }
        // The result of download is returned to the caller unchanged.
        return builder.build().download()
    }

    /**
     * Sends params with RequestMethod.GET; success arrives as the response String.
     */
    override fun <T> get(url: String, headers: HashMap<String, String>?, params: HashMap<String, Any>?, synchronization: Boolean?, callback: ICallback<T>?, requestBack: IRequestBack?, requestTimeBack: IRequestTimeBack?): SynResponseData? {
        val builder = RestClient
            .builder()
        builder.url = url
        builder.params = params
        // null counts as false.
        builder.sync = synchronization ?: false
        builder.headers = headers
        builder.onSuccess = object : ISuccess {
            override fun onSuccess(response: String) {
                // With T erased, the String passes through unchanged whatever T the caller chose.
                callback?.onSuccess(response as? T)
            }
        }
        builder.loader = object : ILoad {
            override fun onLoading(loaded: Long, total: Long) {
                callback?.onLoading(loaded, total)
            }
        }
        builder.onRequest = object : IRequest {
            override fun onRequestStart(call: Call<*>) {
                val requestCall: IRequestCall = call.toRequestCall()
                requestBack?.onRequestStart(requestCall)
                callback?.onRequestStart(requestCall)
            }

            override fun onRequestEnd(call: Call<*>) {
                val requestCall: IRequestCall = call.toRequestCall()
                requestBack?.onRequestEnd(requestCall)
                callback?.onRequestEnd(requestCall)
            }

            override fun onRequestSuccessTime(time: Long) {
                requestTimeBack?.onRequestSuccessTime(time)
            }

            override fun onRequestTime(time: Long) {
                requestTimeBack?.onRequestTime(time)
            }

        }
        builder.onFailure = object : IFailure {
            override fun onFailure(e: Throwable?) {
                callback?.onFailure(e)
            }

        }

        val restClient = builder.build()
        // execute receives the method here; the builder fields are the same ones post fills, so
        // the RequestMethod alone separates the two requests.
        return restClient.execute(RequestMethod.GET)
    }

    /**
     * Same wiring as get with RequestMethod.POST; the listener adapters are copied in each method,
     * so a change to one has to be repeated in the others.
     */
    override fun <T> post(url: String, headers: HashMap<String, String>?, params: HashMap<String, Any>?, synchronization: Boolean?, callback: ICallback<T>?, requestBack: IRequestBack?, requestTimeBack: IRequestTimeBack?): SynResponseData? {
        val builder = RestClient
            .builder()
        builder.url = url
        builder.params = params
        builder.sync = synchronization ?: false
        builder.headers = headers
        builder.onSuccess = object : ISuccess {
            override fun onSuccess(response: String) {
                callback?.onSuccess(response as? T)
            }
        }
        builder.loader = object : ILoad {
            override fun onLoading(loaded: Long, total: Long) {
                callback?.onLoading(loaded, total)
            }
        }
        builder.onRequest = object : IRequest {
            override fun onRequestStart(call: Call<*>) {
                val requestCall: IRequestCall = call.toRequestCall()
                requestBack?.onRequestStart(requestCall)
                callback?.onRequestStart(requestCall)
            }

            override fun onRequestEnd(call: Call<*>) {
                val requestCall: IRequestCall = call.toRequestCall()
                requestBack?.onRequestEnd(requestCall)
                callback?.onRequestEnd(requestCall)
            }

            override fun onRequestSuccessTime(time: Long) {
                requestTimeBack?.onRequestSuccessTime(time)
            }

            override fun onRequestTime(time: Long) {
                requestTimeBack?.onRequestTime(time)
            }
        }
        builder.onFailure = object : IFailure {
            override fun onFailure(e: Throwable?) {
                callback?.onFailure(e)
            }
        }

        val restClient = builder.build()
        return restClient.execute(RequestMethod.POST)
    }

    /**
     * Posts byteArray as the raw body with RequestMethod.POST_RAW; no params are set on this
     * builder.
     */
    override fun <T> postByteArray(url: String, headers: HashMap<String, String>?, byteArray: ByteArray, synchronization: Boolean?, callback: ICallback<T>?, requestBack: IRequestBack?, requestTimeBack: IRequestTimeBack?): SynResponseData? {
        val builder = RestClient
            .builder()
        builder.url = url
        builder.sync = synchronization ?: false
        // url and sync are set before rawBytes; everything after goes on the returned
        // builder, which is the one built.
        val rawBuilder = builder.rawBytes(byteArray)
        rawBuilder.headers = headers
        rawBuilder.onSuccess = object : ISuccess {
            override fun onSuccess(response: String) {
                callback?.onSuccess(response as? T)
            }
        }
        rawBuilder.loader = object : ILoad {
            override fun onLoading(loaded: Long, total: Long) {
                callback?.onLoading(loaded, total)
            }
        }
        rawBuilder.onRequest = object : IRequest {
            override fun onRequestStart(call: Call<*>) {
                val requestCall: IRequestCall = call.toRequestCall()
                requestBack?.onRequestStart(requestCall)
                callback?.onRequestStart(requestCall)
            }

            override fun onRequestEnd(call: Call<*>) {
                val requestCall: IRequestCall = call.toRequestCall()
                requestBack?.onRequestEnd(requestCall)
                callback?.onRequestEnd(requestCall)
            }

            override fun onRequestSuccessTime(time: Long) {
                requestTimeBack?.onRequestSuccessTime(time)
            }

            override fun onRequestTime(time: Long) {
                requestTimeBack?.onRequestTime(time)
            }
        }
        rawBuilder.onFailure = object : IFailure {
            override fun onFailure(e: Throwable?) {
                callback?.onFailure(e)
            }
        }

        // Built from rawBuilder, so the raw body and every field set after rawBytes are included.
        val restClient = rawBuilder.build()
        return restClient.execute(RequestMethod.POST_RAW)
    }

    /**
     * Also runs as POST_RAW: the body comes from json() instead of rawBytes(), so the builder
     * method, not the RequestMethod, decides which payload is sent.
     */
    override fun <T> postJson(url: String, headers: HashMap<String, String>?, json: String, synchronization: Boolean?, callback: ICallback<T>?, requestBack: IRequestBack?, requestTimeBack: IRequestTimeBack?): SynResponseData? {
        val builder = RestClient
            .builder()
        builder.url = url
        // sync, headers and the callbacks go on the builder returned by json(), which is the
        // one built.
        val jsonBuilder = builder.json(json)
        jsonBuilder.sync = synchronization ?: false
        jsonBuilder.headers = headers
        jsonBuilder.onSuccess = object : ISuccess {
            override fun onSuccess(response: String) {
                callback?.onSuccess(response as? T)
            }
        }
        jsonBuilder.loader = object : ILoad {
            override fun onLoading(loaded: Long, total: Long) {
                callback?.onLoading(loaded, total)
            }
        }
        jsonBuilder.onRequest = object : IRequest {
            override fun onRequestStart(call: Call<*>) {
                val requestCall: IRequestCall = call.toRequestCall()
                requestBack?.onRequestStart(requestCall)
                callback?.onRequestStart(requestCall)
            }

            override fun onRequestEnd(call: Call<*>) {
                val requestCall: IRequestCall = call.toRequestCall()
                requestBack?.onRequestEnd(requestCall)
                callback?.onRequestEnd(requestCall)
            }

            override fun onRequestSuccessTime(time: Long) {
                requestTimeBack?.onRequestSuccessTime(time)
            }

            override fun onRequestTime(time: Long) {
                requestTimeBack?.onRequestTime(time)
            }
        }
        jsonBuilder.onFailure = object : IFailure {
            override fun onFailure(e: Throwable?) {
                callback?.onFailure(e)
            }
        }

        val restClient = jsonBuilder.build()
        return restClient.execute(RequestMethod.POST_RAW)
    }

    //上传
    override fun <T> upload(url: String?, headers: HashMap<String, String>?, params: HashMap<String, Any>?, synchronization: Boolean?, acceptEncoding: String?, uploadFile: File, callback: ICallback<T>?, requestBack: IRequestBack?, requestTimeBack: IRequestTimeBack?): SynResponseData? {
        // Uploads uploadFile together with params through RequestMethod.UPLOAD; url may be null
        // here and is passed on as given.
        val builder = RestClient
            .builder()
        builder.url = url
        // With an acceptEncoding, the headers are copied into a new map, which leaves the caller's
        // map untouched, and Accept-Encoding replaces any value already there. Headers {A=1} with
        // gzip become {A=1, Accept-Encoding=gzip}, and null headers with gzip become
        // {Accept-Encoding=gzip}. Without an acceptEncoding, the caller's map, or null, is passed
        // as is.
        builder.headers = if (acceptEncoding == null) headers else HashMap(headers ?: HashMap()).apply { put("Accept-Encoding", acceptEncoding) }
        // url and headers are set before file(); sync, fileName, params and the callbacks go
        // on the returned builder.
        val uploadBuilder = builder.file(uploadFile)
        uploadBuilder.sync = synchronization ?: false
        // File.name is the last path segment, so a file at /data/x/photo.jpg is named photo.jpg.
        uploadBuilder.fileName = uploadFile.name
        uploadBuilder.params = params
        uploadBuilder.onSuccess = object : ISuccess {
            override fun onSuccess(response: String) {
                callback?.onSuccess(response as? T)
            }
        }
        uploadBuilder.loader = object : ILoad {
            override fun onLoading(loaded: Long, total: Long) {
                callback?.onLoading(loaded, total)
            }
        }
        uploadBuilder.loader = object : ILoad {
            override fun onLoading(loaded: Long, total: Long) {
                callback?.onLoading(loaded, total)
            }
        }
        uploadBuilder.onRequest = object : IRequest {
            override fun onRequestStart(call: Call<*>) {
                val requestCall: IRequestCall = call.toRequestCall()
                requestBack?.onRequestStart(requestCall)
                callback?.onRequestStart(requestCall)
            }

            override fun onRequestEnd(call: Call<*>) {
                val requestCall: IRequestCall = call.toRequestCall()
                requestBack?.onRequestEnd(requestCall)
                callback?.onRequestEnd(requestCall)
            }

            override fun onRequestSuccessTime(time: Long) {
                requestTimeBack?.onRequestSuccessTime(time)
            }

            override fun onRequestTime(time: Long) {
                requestTimeBack?.onRequestTime(time)
            }
        }

        uploadBuilder.onFailure = object : IFailure {
            override fun onFailure(e: Throwable?) {
                callback?.onFailure(e)
            }
        }

        val restClient = uploadBuilder.build()
        // UPLOAD tells execute to send the file given to file() with the fileName and params set
        // above.
        return restClient.execute(RequestMethod.UPLOAD)
    }
}
