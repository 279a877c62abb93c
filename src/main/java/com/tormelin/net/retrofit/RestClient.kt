/*
 * Turns Builder settings into one Retrofit call and sends its outcome to the Builder's listeners.
 * execute picks the RestService method by RequestMethod and shows the call to onRequest. It then
 * queues the call or runs it in place; both paths end in handle or a failure branch, which calls
 * onSuccess or onFailure, a timing callback and then onRequestEnd. download hands the same
 * settings to DownloadHandler.
 */
package com.tormelin.net.retrofit

import com.tormelin.net.ResultCode
import com.tormelin.net.app.NetInit
import com.tormelin.net.interceptor.RequestTimeInterceptor
import com.tormelin.net.poxy.IRequestCall
import com.tormelin.net.poxy.SynResponseData
import com.tormelin.net.retrofit.callback.IDownSuccess
import com.tormelin.net.retrofit.callback.IDownload
import com.tormelin.net.retrofit.callback.IFailure
import com.tormelin.net.retrofit.callback.ILoad
import com.tormelin.net.retrofit.callback.IRequest
import com.tormelin.net.retrofit.callback.ISuccess
import com.tormelin.net.retrofit.download.DownloadHandler
import com.tormelin.net.utils.ConnectException
import okhttp3.ConnectionPool
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.asResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.buffer
import okio.source
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Selects the RestService call execute builds; UPLOAD also needs Builder.file.
 */
enum class RequestMethod { GET, POST, POST_RAW, UPLOAD }

/**
 * Adapts a Retrofit call to IRequestCall; both methods act on the wrapped call.
 */
fun Call<*>.toRequestCall(): IRequestCall {
    val call = this
    return object : IRequestCall {
        override fun cancel() = call.cancel()
        override fun timeout(millis: Long) {
            call.timeout().timeout(millis, TimeUnit.MILLISECONDS)
        }
    }
}

/**
 * One request through RestCreator's RestService: [execute] for get/post/raw post/upload, [download]
 * through DownloadHandler. With sync set the call runs on the calling thread and its outcome is
 * returned too; otherwise it is queued and null is returned. newClient sends it over a client of
 * its own connection pool.
 */
class RestClient private constructor(private val builder: Builder) {

    /**
     * The fields are public vars set directly; rawBytes, json and file fill the internal ones and
     * return the builder for chaining.
     */
    class Builder {
        var url: String? = null
        var filePath: String? = null
        var newClient: Boolean = false
        var sync: Boolean = false
        /**
         * A null headers or params map is sent as an empty map.
         */
        var headers: HashMap<String, String>? = null
        var params: HashMap<String, Any>? = null
        var fileName: String? = null
        var onDownload: IDownload<ResponseBody?>? = null
        var loader: ILoad? = null
        var onRequest: IRequest? = null
        var onFailure: IFailure? = null
        var onSuccess: ISuccess? = null
        /**
         * Only POST_RAW reads body, and without one it posts a zero-length octet-stream body;
         * rawBytes and json both write body, so the last call wins.
         */
        internal var body: RequestBody? = null
        internal var file: File? = null

        fun rawBytes(bytes: ByteArray): Builder = apply { body = bytes.toRequestBody(OCTET) }

        fun json(json: String): Builder = apply { body = json.toRequestBody(JSON) }

        fun file(file: File): Builder = apply { this.file = file }

        fun build() = RestClient(this)
    }

    fun execute(method: RequestMethod): SynResponseData? {
        val url = builder.url ?: ""
        val service = service()
        val headers: Map<String, String?> = builder.headers ?: HashMap()
        val params: Map<String, Any?> = builder.params ?: HashMap()
        val call = when (method) {
            RequestMethod.GET -> service.get(url, headers, params)
            RequestMethod.POST -> service.post(url, headers, params)
            RequestMethod.POST_RAW -> service.postRaw(url, headers, builder.body ?: ByteArray(0).toRequestBody(OCTET))
            RequestMethod.UPLOAD -> {
                // A missing file throws before any listener is called.
                val file = builder.file ?: throw IllegalArgumentException("no file to upload")
                // Each param becomes a text/plain part holding its toString; a null value becomes
                // an empty part.
                val parts = params.mapValues { (it.value?.toString() ?: "").toRequestBody(TEXT) }
                val part = MultipartBody.Part.createFormData("file", builder.fileName ?: file.name, file.asRequestBody(OCTET))
                service.upload(url, headers, parts, part)
            }
        }
        // Listeners get the Retrofit call before it is sent, so they can still cancel it.
        builder.onRequest?.onRequestStart(call)
        if (!builder.sync) {
            call.enqueue(object : Callback<String> {
                // Every HTTP status arrives here, errors included; handle sorts them by
                // isSuccessful.
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    handle(call, response)
                }

                // Only transport failures and cancels land here, so there is no response header
                // and no timing callback.
                override fun onFailure(call: Call<String>, t: Throwable) {
                    builder.onFailure?.onFailure(t)
                    builder.onRequest?.onRequestEnd(call)
                }
            })
            return null
        }
        return try {
            handle(call, call.execute())
        } catch (e: IOException) {
            builder.onFailure?.onFailure(e)
            builder.onRequest?.onRequestEnd(call)
            SynResponseData(ResultCode.UNKNOWN.code, null, e)
        }
    }

    /**
     * Reports one response and packs it into SynResponseData. A 2xx status gives OK_0 with the
     * body text; any other status gives UNKNOWN with a ConnectException and the unread error body.
     */
    private fun handle(call: Call<String>, response: Response<String>): SynResponseData {
        // The time comes from RequestTimeInterceptor's header, so "12" gives 12 ms; without the
        // header it is 0 and no timing callback runs.
        val requestTime = response.headers()[RequestTimeInterceptor.HEADER]?.toLong() ?: 0L
        val result: SynResponseData
        if (response.isSuccessful) {
            val body = response.body() ?: ""
            builder.onSuccess?.onSuccess(body)
            if (requestTime > 0) builder.onRequest?.onRequestSuccessTime(requestTime)
            // The String converter has already read the original body, so the text is wrapped in a
            // new ResponseBody.
            result = SynResponseData(ResultCode.OK_0.code, body.toResponseBody(), null, response.raw())
        } else {
            // A 404, for example, becomes a ConnectException carrying 404, the status message and
            // the request URL.
            val error = ConnectException(response.code(), response.message(), call.request().url.toString())
            builder.onFailure?.onFailure(error)
            if (requestTime > 0) builder.onRequest?.onRequestTime(requestTime)
            result = SynResponseData(ResultCode.UNKNOWN.code, response.errorBody(), error, response.raw())
        }
        // onRequestEnd comes after the success or failure callback in both branches.
        builder.onRequest?.onRequestEnd(call)
        return result
    }

    /** Saves the URL's body at filePath; onDownload gets a body reading the saved file. */
    fun download(): SynResponseData? {
        val path = builder.filePath
        // Turns DownloadHandler's saved path into a body for onDownload; a null path reports
        // nothing.
        val success = object : IDownSuccess {
            override fun onDownSuccess(filePath: String?) {
                val file = File(filePath ?: return)
                // The body reads the file through an open source, so its receiver must close it.
                builder.onDownload?.onSuccess(file.source().buffer().asResponseBody(null, file.length()))
            }
        }
        // Copies the maps into the nullable-valued map types that DownloadHandler takes, and
        // returns its result unchanged.
        return DownloadHandler(
            builder.headers?.let { HashMap<String, String?>(it) }, builder.params?.let { HashMap<String, Any?>(it) },
            builder.url, builder.onRequest, builder.loader, success, builder.onFailure, path, builder.sync, false, service()
        ).download()
    }

    /**
     * When newClient is set, a new client and Retrofit are built on every call; nothing is cached.
     */
    private fun service(): RestService {
        if (!builder.newClient) return RestCreator.getRestService()
        // newBuilder keeps the shared client's interceptors and settings and replaces only the
        // connection pool.
        val client = RestCreator.getClient().newBuilder().connectionPool(ConnectionPool()).build()
        // The scalars converter lets the String-returning calls parse.
        return Retrofit.Builder().baseUrl(NetInit.getBaseUrl())
            .addConverterFactory(ScalarsConverterFactory.create())
            .client(client).build().create(RestService::class.java)
    }

    companion object {
        private val OCTET = "application/octet-stream".toMediaType()
        private val JSON = "application/json; charset=utf-8".toMediaType()
        private val TEXT = "text/plain; charset=utf-8".toMediaType()

        @JvmStatic
        fun builder() = Builder()
    }
}
