package com.tormelin.net.poxy;

import okhttp3.Response;
import okhttp3.ResponseBody;

/** Outcome of a synchronous request: a ResultCode code, the body, the error and the raw response. */
public class SynResponseData {
    public final int code;
    public final ResponseBody body;
    public final Throwable exception;
    public final Response response;

    public SynResponseData(int code, ResponseBody body, Throwable exception) {
        this(code, body, exception, null);
    }

    public SynResponseData(int code, ResponseBody body, Throwable exception, Response response) {
        this.code = code;
        this.body = body;
        this.exception = exception;
        this.response = response;
    }
}
