package com.tormelin.net

/** Result codes of SynResponseData and of the errors the request path reports. */
enum class ResultCode(val code: Int, val msg: String) {
    OK_0(0, "ok"),
    UNKNOWN(-1, "request failed"),
    ERROR_RESPONSE_PARSE(-2, "response could not be read")
}
