package com.tormelin.net.utils

import java.io.IOException

/** A failed request: the HTTP status (or a ResultCode code), the message and the URL. */
class ConnectException(@JvmField val code: Int, message: String?, @JvmField val url: String?) :
    IOException("$code $message ($url)")
