package com.tormelin.tts;

/** An engine error: code 2 = the engine failed to start. */
public class TtsError {
    public final int code;
    public final String msg;

    public TtsError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
