package com.tormelin.common;

/** The outcome of a download or a payment step: a code (0 = downloaded, 10000 = server ok), a message, the error text. */
public class ResultMessage {
    private final int code;
    private final String message;
    public String error;

    public ResultMessage(int code, String message) {
        this.code = code;
        this.message = message;
        this.error = code == 0 || code == 10000 ? null : message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
