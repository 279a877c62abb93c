package com.tormelin.tts;

import android.app.Activity;

import java.util.Map;

/** A text-to-speech engine the listen mode can read with. Codes: 0 = success. */
public interface TtsApi {
    void create(Activity activity, TtsInitListener listener);

    void destroy();

    /** Speaks text from its start; returns 0 when queued. */
    int startSpeaking(String text, TtsListener listener);

    void stopSpeaking();

    void pauseSpeaking();

    void resumeSpeaking();

    void setSpeaker(String speakerId);

    /** Speed 0..100 as text, 50 = normal. */
    void setSpeakSpeed(String speed);

    /** Pitch 0..100 as text, 50 = normal. */
    void setSpeakPitch(String pitch);

    void setOffLine(boolean offLine);

    /** Language tag, e.g. "en". */
    void setLocal(String language);

    /** Display name → speaker id. */
    Map<String, String> getSpeakers(boolean online);

    int getType();

    String getName();

    boolean isSupportAddSpeaker(boolean online);

    boolean isUseSystemTtsSetting();

    boolean isServiceInstalled();

    void requestAddMoreSpeaker(Activity activity);
}
