package com.tormelin.mainutil

import java.text.SimpleDateFormat
import java.util.Locale

/** Shared date formats; use them on the main thread (SimpleDateFormat is not thread safe). */
class DateFormatHolder private constructor() {
    /** yyyy-MM-dd */
    val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    companion object {
        @JvmStatic
        val instance = DateFormatHolder()
    }
}
