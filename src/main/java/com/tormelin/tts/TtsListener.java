package com.tormelin.tts;

/** Speech events; indices are into the text given to startSpeaking. */
public interface TtsListener {
    void onSpeakBegin();

    /** percent of the piece [start, end) spoken so far. */
    void onSpeakProgress(int percent, int start, int end);

    void onBufferProgress(int code, int index, int count, String text);

    void onSpeakPaused();

    void onSpeakResumed();

    void onCompleted();

    void onError(TtsError error);
}
