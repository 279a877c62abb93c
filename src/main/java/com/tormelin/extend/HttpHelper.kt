package com.tormelin.extend

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONException
import com.tormelin.R
import com.tormelin.net.ResultCode
import com.tormelin.net.app.NetInit
import com.tormelin.net.poxy.ICallback
import com.tormelin.net.poxy.IDataReadyBack
import com.tormelin.net.poxy.IHttpProcessor
import com.tormelin.net.poxy.IRequestCall
import com.tormelin.net.poxy.IRequestTimeBack
import com.tormelin.net.retrofit.RetrofitProcessor
import com.tormelin.net.utils.ConnectException
import com.tormelin.net.utils.ExecutorUtil
import com.tormelin.netprotocol.BaseNdData
import com.tormelin.netprotocol.netreader.NetWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * The request path to the server. Get a builder from [instance] (or from an HttpHelper of your
 * own, whose [release] cancels what it still has in flight), set its fields and fire it:
 *
 *     HttpHelper.Builder<ProtocolData.Response148> b = HttpHelper.instance.newBuilder();
 *     b.responseClass = ProtocolData.Response148.class;
 *     b.requestCode = 148;
 *     b.url = new NetWriter().append("bookId", id).url(148);   // or b.setNetWriter(writer)
 *     b.callback = new HttpCallback<ProtocolData.Response148>(0) { ... };
 *     b.request();                    // async: callback on the main thread
 *     // b.executeSync()              // blocking, returns the response or null
 *     // b.execute()                  // Kotlin: suspends (runs on Dispatchers.IO)
 *
 * Requests go through RetrofitProcessor (RestCreator's client). The reply is parsed with fastjson
 * into responseClass (String.class gives the raw text). An HTTP error or an unreadable reply goes
 * to onError; a server answer with another resultState is a response like any other.
 */
class HttpHelper {
    private val active: MutableSet<Request<*>> = Collections.newSetFromMap(ConcurrentHashMap())

    fun <T> newBuilder(): Builder<T> = Builder(this)

    /** Cancels this helper's requests still in flight; their callbacks are not called. */
    fun release() {
        active.toList().forEach { it.cancel() }
    }

    /** A request fired with [Builder.request]. */
    class Request<T> internal constructor(private val helper: HttpHelper) {
        @Volatile
        var isCanceled = false
            private set

        @Volatile
        private var call: IRequestCall? = null

        fun cancel() {
            isCanceled = true
            call?.cancel()
            helper.active.remove(this)
        }

        internal fun attach(call: IRequestCall) {
            this.call = call
            if (isCanceled) call.cancel()
        }
    }

    class Builder<T> internal constructor(private val helper: HttpHelper) {
        /** The class the reply is parsed into; String.class (or none) gives the raw text. */
        @JvmField var responseClass: Class<T>? = null
        /** The protocol number; with no url the URL is built from it (and the NetWriter). */
        @JvmField var requestCode: Int = 0
        @JvmField var url: String? = null
        /** Query parameters, or form fields when [post] is set. */
        @JvmField var params: Map<String, *>? = null
        @JvmField var post: Boolean = false
        /** A raw POST body. */
        @JvmField var postData: ByteArray? = null
        @JvmField var callback: HttpCallback<in T>? = null
        @JvmField var callbackInMainThread: Boolean = true
        /** When false, a failed request shows a toast. */
        @JvmField var silent: Boolean = false
        /** Answer from a copy of the same URL's good reply fetched less than a minute ago. */
        @JvmField var useCache: Boolean = false
        /** Where a good reply is saved (for HttpCacheHelper), or the download's target. */
        @JvmField var savePath: String? = null
        /** Download url into savePath; the response is the saved path, progress goes to onLoading. */
        @JvmField var isDownload: Boolean = false
        @JvmField var requestTimeBack: IRequestTimeBack? = null

        private var writer: NetWriter? = null
        private var dataReady: IDataReadyBack<T>? = null
        private var timeoutMillis = 0L

        fun setNetWriter(writer: NetWriter): Builder<T> = apply { this.writer = writer }

        fun setDataReadyCallback(callback: IDataReadyBack<T>): Builder<T> = apply { dataReady = callback }

        /** Limits the whole request to [millis]. */
        fun timeout(millis: Long): Builder<T> = apply { timeoutMillis = millis }

        fun request(): Request<T> {
            val request = Request<T>(helper)
            helper.active.add(request)
            ExecutorUtil.getExecutor().execute {
                val outcome = fetch(request)
                helper.active.remove(request)
                val cb = callback
                if (cb != null && !request.isCanceled) {
                    deliver { if (!request.isCanceled) outcome.deliverTo(cb) }
                }
            }
            return request
        }

        fun executeSync(): T? = fetch(null).data

        suspend fun execute(): T? = withContext(Dispatchers.IO) { executeSync() }

        private fun resolveUrl(): String = url ?: (writer ?: NetWriter()).url(requestCode)

        private fun fetch(request: Request<T>?): Outcome<T> {
            var body: Any? = null
            var failure: Throwable? = null
            val events = object : ICallback<Any> {
                override fun onSuccess(result: Any?) {
                    body = result
                }

                override fun onFailure(error: Throwable?) {
                    failure = error ?: ConnectException(ResultCode.UNKNOWN.code, ResultCode.UNKNOWN.msg, url)
                }

                override fun onLoading(loaded: Long, total: Long) {
                    val cb = callback ?: return
                    if (request?.isCanceled != true) deliver { cb.onLoading(loaded, total) }
                }

                override fun onRequestStart(call: IRequestCall) {
                    if (timeoutMillis > 0) call.timeout(timeoutMillis)
                    request?.attach(call)
                }

                override fun onRequestEnd(call: IRequestCall) {
                }
            }
            try {
                val url = resolveUrl()
                if (useCache) {
                    cache[url]?.takeIf { System.currentTimeMillis() - it.first < CACHE_MILLIS }?.let {
                        return Outcome(parse(it.second, responseClass))
                    }
                }
                val fields = params?.entries?.filter { it.value != null }?.associateTo(HashMap<String, Any>()) { it.key to it.value!! }
                val data = postData
                when {
                    isDownload -> processor.downLoad(url, null, savePath ?: throw IllegalArgumentException("no savePath"), true, false, events, null, requestTimeBack)
                    data != null -> processor.postByteArray(url, null, data, true, events, null, requestTimeBack)
                    post -> processor.post(url, null, fields, true, events, null, requestTimeBack)
                    else -> processor.get(url, null, fields, true, events, null, requestTimeBack)
                }
                val error = failure
                if (error != null || body == null) {
                    return failed(request, (error as? ConnectException)?.code ?: ResultCode.UNKNOWN.code, error)
                }
                @Suppress("UNCHECKED_CAST")
                if (isDownload) return Outcome(savePath as T)
                val text = body as String
                val response = parse(text, responseClass)
                if (response !is BaseNdData || response.resultState == 10000) {
                    savePath?.let { File(it).apply { parentFile?.mkdirs() }.writeText(text) }
                    if (useCache) cache[url] = System.currentTimeMillis() to text
                }
                dataReady?.onDataReady(response, savePath)
                return Outcome(response)
            } catch (e: JSONException) {
                return failed(request, ResultCode.ERROR_RESPONSE_PARSE.code, e)
            } catch (e: Exception) {
                return failed(request, ResultCode.UNKNOWN.code, failure ?: e)
            }
        }

        private fun failed(request: Request<T>?, code: Int, error: Throwable?): Outcome<T> {
            val context = NetInit.getContext()
            if (!silent && request?.isCanceled != true && context != null) {
                mainHandler.post {
                    Toast.makeText(context, context.getString(R.string.net_request_failed, code), Toast.LENGTH_SHORT).show()
                }
            }
            return Outcome(null, code, error)
        }

        private fun deliver(block: () -> Unit) {
            if (callbackInMainThread) mainHandler.post(block) else block()
        }
    }

    private class Outcome<T>(val data: T?, val code: Int = ResultCode.OK_0.code, val error: Throwable? = null) {
        fun deliverTo(callback: HttpCallback<in T>) {
            if (data != null) callback.onPulled(data) else callback.onError(code, error)
        }
    }

    companion object {
        /** The shared helper. */
        @JvmField
        val instance = HttpHelper()

        private const val CACHE_MILLIS = 60_000L
        private val processor: IHttpProcessor = RetrofitProcessor()
        private val cache = ConcurrentHashMap<String, Pair<Long, String>>()
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

        /** Parses a reply; String.class (or null) keeps the text. Throws JSONException. */
        @Suppress("UNCHECKED_CAST")
        internal fun <T> parse(body: String, cls: Class<T>?): T {
            if (cls == null || cls == String::class.java) return body as T
            return JSON.parseObject(body, cls) ?: throw JSONException("empty reply")
        }
    }
}
