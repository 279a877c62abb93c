package com.tormelin.tts;

/** Told once an engine is ready: 0 = success, 1 = still starting, other = failed. */
public interface TtsInitListener {
    void onInit(int code);
}
