/*
 * Downloads a URL to a local file through the RestService download call. It reports to the
 * IRequest, ILoad, IDownSuccess and IFailure callbacks. download() first signals onRequestStart,
 * then branches. In sync mode it runs the call on the caller's thread, writes the body with
 * saveBody and returns a SynResponseData. Otherwise it enqueues the call and hands the body to
 * SaveFileTask on ExecutorUtil's executor, returning null. saveBody streams into a sibling "_temp"
 * file and only replaces the target once the whole body has been copied.
 */
package com.tormelin.net.retrofit.download

import com.tormelin.net.ResultCode
import com.tormelin.net.app.NetInit
import com.tormelin.net.poxy.SynResponseData
import com.tormelin.net.retrofit.RestCreator
import com.tormelin.net.retrofit.RestService
import com.tormelin.net.retrofit.callback.IDownSuccess
import com.tormelin.net.retrofit.callback.IFailure
import com.tormelin.net.retrofit.callback.ILoad
import com.tormelin.net.retrofit.callback.IRequest
import com.tormelin.net.utils.ConnectException
import com.tormelin.net.utils.ExecutorUtil
import com.tormelin.net.utils.FileUtil

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.HashMap

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds one request's settings. Nullable arguments are defaulted when download() runs, and service
 * defaults to RestCreator.getRestService(), so a caller can pass its own RestService instead.
 */
class DownloadHandler(
    private val headers: HashMap<String, String?>?,
    private val params: HashMap<String, Any?>?,
    private val url: String?,
    private val request: IRequest?,
    private val load: ILoad?,
    private val success: IDownSuccess?,
    private val failure: IFailure?,
    private val filePath: String?,
    private val sync: Boolean? = false,
    private val overwrite: Boolean?,
    private val service: RestService = RestCreator.getRestService()
) {
    fun download(): SynResponseData? {
        // A null url becomes an empty string, and null header or param maps become empty HashMaps,
        // so the service never receives nulls.
        val call =
            service.download(url ?: "", headers ?: HashMap(), params ?: HashMap())
        request?.onRequestStart(call)
        // A null or false sync selects the enqueued path.
        if (sync == true) {
            var responseData: SynResponseData? = null
            try {
                val response = call.execute()
                // When the header is absent the time is 0, and the timing callbacks below are
                // skipped.
                val requestTime =
                    response.headers()["REQUEST_TIME"]?.toLong() ?: 0L

                if (response.isSuccessful) {
                    FileUtil.prepareFile(filePath, overwrite ?: false)
                    // filePath must be non-null on this path because of the !! assertion.
                    responseData = saveBody(response.body(), File(filePath!!))
                    // saveBody returns OK_0 only after the copy loop and the rename. A null body
                    // (UNKNOWN) or a copy error (ERROR_RESPONSE_PARSE) both take the else branch.
                    if (responseData.code == ResultCode.OK_0.code) {
                        success?.onDownSuccess(filePath)
                        if (requestTime > 0) {
                            // Success reports timing through onRequestSuccessTime, while every
                            // failure branch uses onRequestTime.
                            request?.onRequestSuccessTime(requestTime)
                        }
                        // Every branch ends with onRequestEnd, after the success or failure
                        // callback.
                        request?.onRequestEnd(call)
                    } else {
                        failure?.onFailure(
                            ConnectException(
                                ResultCode.ERROR_RESPONSE_PARSE.code,
                                ResultCode.ERROR_RESPONSE_PARSE.msg,
                                call.request().url.toString()
                            )
                        )
                        if (requestTime > 0) {
                            request?.onRequestTime(requestTime)
                        }
                        request?.onRequestEnd(call)
                    }
                } else {
                    // The failure message is the HTTP status message followed by the error body
                    // text. If reading the error body throws, only the status message is kept.
                    var message = response.message()
                    try {
                        message += response.errorBody()?.string() ?: ""
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    val connectException =
                        ConnectException(response.code(), message, url)
                    // Unlike the I/O-error case, this result also carries the raw OkHttp response.
                    responseData =
                        SynResponseData(
                            ResultCode.UNKNOWN.code,
                            response.body(),
                            connectException,
                            response.raw()
                        )
                    failure?.onFailure(connectException)
                    if (requestTime > 0) {
                        request?.onRequestTime(requestTime)
                    }
                    request?.onRequestEnd(call)
                }
            } catch (e: IOException) {
                // An IOException thrown by execute lands here with no response, so no timing
                // callback is made.
                failure?.onFailure(e)
                request?.onRequestEnd(call)
                responseData = SynResponseData(ResultCode.UNKNOWN.code, null, e)
            }
            return responseData
        } else {
            // Retrofit calls onFailure for transport errors and onResponse for any HTTP reply,
            // including non-2xx codes.
            call.enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    failure?.onFailure(t)
                    request?.onRequestEnd(call)
                }

                override fun onResponse(
                    call: Call<ResponseBody>, response: Response<ResponseBody>
                ) {
                    val requestTime =
                        response.headers()["REQUEST_TIME"]?.toLong() ?: 0L
                    if (response.isSuccessful) {
                        FileUtil.prepareFile(filePath, overwrite ?: false)

                        // The body is copied by SaveFileTask on ExecutorUtil's executor, so this
                        // callback returns before the file is written.
                        ExecutorUtil.getExecutor().execute {
                            val responseBody = response.body()
                            SaveFileTask.saveFile(
                                request, success, failure,
                                load, call, requestTime, filePath, responseBody
                            )
                        }
                    } else {
                        var message = response.message()
                        try {
                            message += response.errorBody()?.string() ?: ""
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                        val connectException =
                            ConnectException(response.code(), message, call.request().url.toString())
                        failure?.onFailure(connectException)
                        if (requestTime > 0) {
                            request?.onRequestTime(requestTime)
                        }
                        request?.onRequestEnd(call)
                    }
                }
            })
            // The async path always returns null, so its outcome arrives only through the
            // callbacks.
            return null
        }
    }

    /**
     * Copies the body into file and reports progress to load. It never throws; errors come back as
     * a result code with the exception attached.
     */
    fun saveBody(body: ResponseBody?, file: File): SynResponseData {
        // A null body returns UNKNOWN without touching the disk.
        val resultBody = body ?: return SynResponseData(ResultCode.UNKNOWN.code, null, null)

        val dir = File(file.parent)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // 采用临时文件下载，最后替换
        val tmpFile = File(file.absolutePath + "_temp")
        var fos: FileOutputStream? = null
        var bis: InputStream? = null
        var responseData: SynResponseData
        try {
            // contentLength is -1 when the length is unknown, and then progress reporting is
            // skipped for the whole loop.
            val fileSize = resultBody.contentLength()
            bis = resultBody.byteStream()
            fos = FileOutputStream(tmpFile)
            val buffer = ByteArray(2048)
            var len: Int
            var total: Long = 0
            var oldPercent = 0
            while (bis.read(buffer).also { len = it } != -1) {
                fos.write(buffer, 0, len)
                fos.flush()
                if (fileSize <= 0) continue
                total += len.toLong()
                // For example, with fileSize 10000, 2048 bytes gives 20 and 4096 gives 40. With
                // fileSize 1000000, the first 2048 bytes gives 0, which is not reported.
                val percent = (100 * total / fileSize).toInt()
                // 百分比变化时才回调，防止频繁刷新
                if (percent > 0 && percent != oldPercent) {
                    // NetInit.checkInit runs before each progress callback.
                    NetInit.checkInit()
                    load?.onLoading(total, fileSize)
                }
                oldPercent = percent
            }
            fos.flush()
            // The old target is removed only after the full body is in the temp file, so a failed
            // download leaves it in place.
            if (file.exists()) {
                file.delete()
            }
            tmpFile.renameTo(file)
            responseData = SynResponseData(ResultCode.OK_0.code, null, null)
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                // 出错时删除已下载的部分文件
                if (tmpFile.exists()) {
                    tmpFile.delete()
                }
            } catch (ignore: Throwable) {
                ignore.printStackTrace()
            }
            // Any exception during the copy becomes ERROR_RESPONSE_PARSE, with the exception kept
            // in the result.
            responseData = SynResponseData(ResultCode.ERROR_RESPONSE_PARSE.code, null, e)
        } finally {
            // The streams are closed whether the copy succeeded or not, with the output stream
            // closed before the input stream.
            try {
                if (fos != null) {
                    fos.close()
                }
                if (bis != null) {
                    bis.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return responseData
    }
}
