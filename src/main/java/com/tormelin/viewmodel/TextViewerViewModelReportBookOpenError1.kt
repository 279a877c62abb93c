/*
 * Logs a failed book open as a BookOpenError analytics event whose JSON holds both paths, the book
 * id, whether each path exists and the stack trace, then deletes the realPath file if it existed.
 */
package com.tormelin.viewmodel

import android.util.Log
import java.io.File
import java.util.HashMap
import com.alibaba.fastjson.JSON
import com.tormelin.analytics.AnalyticsManager

internal fun reportBookOpenErrorDetails(
    pathFinal: String?,
    realPath: String?,
    bookIdFinal: String?,
    e: Exception?
) {
    // Any Throwable from the file checks, the logging or the deletion is caught here, so reporting
    // never throws to the caller.
    try {
        val pathExist = pathFinal != null && File(pathFinal).exists()

        val realPathExist = realPath != null && File(realPath).exists()
        AnalyticsManager.getInstance().logEvent("BookOpenError", JSON.toJSONString(HashMap<String, Any?>().apply {
            put("path", pathFinal)
            put("realPath", realPath)
            put("bookID", bookIdFinal)
            put("pathExist", pathExist)
            put("realPathExist", realPathExist)
            // A null exception gives an empty string rather than null.
            put("bizMsg", e?.let { Log.getStackTraceString(e) }.orEmpty())
        }))

        if (realPathExist)
            File(realPath!!).delete()
    } catch (t: Throwable) {
        t.message
    }

}
