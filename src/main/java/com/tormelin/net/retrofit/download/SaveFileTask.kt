/*
 * Finishes a queued download: writes the body to disk, then reports the result, the timing and the
 * request's end.
 */
package com.tormelin.net.retrofit.download

import com.tormelin.net.ResultCode
import com.tormelin.net.retrofit.callback.IDownSuccess
import com.tormelin.net.retrofit.callback.IFailure
import com.tormelin.net.retrofit.callback.ILoad
import com.tormelin.net.retrofit.callback.IRequest
import com.tormelin.net.utils.ConnectException
import okhttp3.ResponseBody
import retrofit2.Call
import java.io.File

/** Saves an asynchronous download's body and reports it as DownloadHandler's sync branch does. */
object SaveFileTask {
    fun saveFile(
        request: IRequest?, success: IDownSuccess?, failure: IFailure?, load: ILoad?,
        call: Call<ResponseBody>, requestTime: Long, filePath: String?, body: ResponseBody?
    ) {
        val path = filePath ?: ""
        // This DownloadHandler is built only so that its saveBody can be reused.
        val data = DownloadHandler(null, null, null, request, load, success, failure, path, true, false)
            .saveBody(body, File(path))
        // Only OK_0 counts as saved; the timing callbacks run only for a time above 0.
        if (data.code == ResultCode.OK_0.code) {
            success?.onDownSuccess(filePath)
            if (requestTime > 0) request?.onRequestSuccessTime(requestTime)
        } else {
            // When saveBody gives no exception, a ConnectException is made from its code, the
            // parse-error message and the URL.
            failure?.onFailure(data.exception ?: ConnectException(data.code, ResultCode.ERROR_RESPONSE_PARSE.msg, call.request().url.toString()))
            if (requestTime > 0) request?.onRequestTime(requestTime)
        }
        // Comes last in both cases, as in RestClient.handle.
        request?.onRequestEnd(call)
    }
}
