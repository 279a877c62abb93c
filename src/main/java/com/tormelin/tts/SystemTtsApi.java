/*
 * Drives one Android TextToSpeech engine for the listen mode. create starts the engine and applies
 * the saved language once it is ready, and startSpeaking cuts the text into index ranges and
 * queues one utterance per range. The progress listener maps utterance ids back to those ranges to
 * report begin, percent, completion and errors. The pieces list is shared with the engine's
 * callback thread under its own lock, and current, paused and listener tie pause and resume
 * together. Speed, pitch and the network setting are only stored until the next speakFrom.
 */
package com.tormelin.tts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * An engine over android.speech.tts.TextToSpeech (enginePackage null = the system default). The
 * text is cut at sentence ends into pieces the engine takes; each piece is one utterance (id =
 * its index). Pausing stops the engine and remembers the piece, resuming speaks it again.
 */
public class SystemTtsApi implements TtsApi {
    /**
     * Upper bound on a piece's length in chars; the engine's own input limit can lower it.
     */
    static final int MAX_PIECE = 300;

    private final String enginePackage;
    private final int type;
    private TextToSpeech tts;
    private boolean ready;
    private String language;
    private float rate = 1f;
    private float pitch = 1f;
    private boolean offLine;
    private String text;
    private final List<int[]> pieces = new ArrayList<>();
    /**
     * Index of the piece last started or queued first; resume speaks from it again.
     */
    private int current;
    private boolean paused;
    private TtsListener listener;

    public SystemTtsApi(String enginePackage, int type) {
        this.enginePackage = enginePackage;
        this.type = type;
    }

    @Override
    public void create(Activity activity, final TtsInitListener initListener) {
        // Shuts any earlier engine down first, so a second create leaves no engine running.
        destroy();
        Context context = activity.getApplicationContext();
        tts = new TextToSpeech(context, status -> {
            ready = status == TextToSpeech.SUCCESS;
            if (ready && language != null) {
                tts.setLanguage(Locale.forLanguageTag(language));
            }
            if (initListener != null) {
                // Codes follow TtsInitListener: 0 when ready, 2 when the engine failed to start.
                initListener.onInit(ready ? 0 : 2);
            }
        }, enginePackage);
        tts.setOnUtteranceProgressListener(progressListener);
    }

    @Override
    public void destroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        ready = false;
    }

    @Override
    public int startSpeaking(String text, TtsListener listener) {
        if (tts == null || !ready || text == null) {
            return 2;
        }
        this.text = text;
        this.listener = listener;
        synchronized (pieces) {
            pieces.clear();
            // E.g. 700 chars with a '.' at 250: the first window [0,300) is cut back to [0,251),
            // and the next starts at 251. A window with no sentence end is kept whole.
            int max = Math.min(MAX_PIECE, TextToSpeech.getMaxSpeechInputLength());
            for (int start = 0; start < text.length(); ) {
                int end = Math.min(text.length(), start + max);
                if (end < text.length()) {
                    int cut = lastSentenceEnd(text, start, end);
                    if (cut > start) {
                        end = cut;
                    }
                }
                pieces.add(new int[]{start, end});
                start = end;
            }
        }
        paused = false;
        return speakFrom(0);
    }

    private static int lastSentenceEnd(String text, int start, int end) {
        // Looks back from the window's end, stopping before its start. A mark found gives the
        // index after it, so a found cut is always past start, and -1 means none.
        for (int i = end - 1; i > start; i--) {
            if (".!?;。！？；\n".indexOf(text.charAt(i)) >= 0) {
                return i + 1;
            }
        }
        return -1;
    }

    private int speakFrom(int index) {
        current = index;
        tts.setSpeechRate(rate);
        tts.setPitch(pitch);
        Bundle params = new Bundle();
        params.putBoolean(TextToSpeech.Engine.KEY_FEATURE_NETWORK_SYNTHESIS, !offLine);
        for (int i = index; i < pieces.size(); i++) {
            int[] piece = pieces.get(i);
            // The first piece flushes whatever was queued before and the rest are appended; each
            // utterance id is its piece index.
            int result = tts.speak(text.substring(piece[0], piece[1]), i == index ? TextToSpeech.QUEUE_FLUSH
                    : TextToSpeech.QUEUE_ADD, params, String.valueOf(i));
            if (result != TextToSpeech.SUCCESS) {
                // Pieces already queued before a failure stay queued.
                return 2;
            }
        }
        return 0;
    }

    private final UtteranceProgressListener progressListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
            int index = Integer.parseInt(utteranceId);
            int[] piece;
            synchronized (pieces) {
                if (index >= pieces.size()) {
                    return; // a piece of an earlier text
                }
                piece = pieces.get(index);
            }
            // Keeps current in step with the engine, so pausing remembers the piece being heard.
            current = index;
            TtsListener l = listener;
            if (l != null) {
                if (index == 0) {
                    l.onSpeakBegin();
                }
                l.onSpeakProgress(0, piece[0], piece[1]);
            }
        }

        @Override
        public void onRangeStart(String utteranceId, int start, int end, int frame) {
            int index = Integer.parseInt(utteranceId);
            int[] piece;
            synchronized (pieces) {
                if (index >= pieces.size()) {
                    return;
                }
                piece = pieces.get(index);
            }
            TtsListener l = listener;
            if (l != null && piece[1] > piece[0]) {
                // start is a char offset inside the piece: piece [300,500) with start 50 reports
                // 50*100/200 = 25. The check above keeps an empty piece from dividing by zero.
                l.onSpeakProgress(start * 100 / (piece[1] - piece[0]), piece[0], piece[1]);
            }
        }

        @Override
        public void onDone(String utteranceId) {
            TtsListener l = listener;
            int index = Integer.parseInt(utteranceId);
            int size;
            int[] piece;
            synchronized (pieces) {
                size = pieces.size();
                piece = index < size ? pieces.get(index) : null;
            }
            if (l != null && !paused && piece != null) {
                // The piece is spoken to its end (the next start reports 0 %, so the reader,
                // which drops a repeated percent, moves on each piece with no word ranges too).
                l.onSpeakProgress(100, piece[0], piece[1]);
            }
            // Completion is the last piece's onDone. A paused or stopped engine reports neither
            // percent nor completion.
            if (l != null && !paused && index == size - 1) {
                l.onCompleted();
            }
        }

        @Override
        public void onError(String utteranceId) {
            onError(utteranceId, TextToSpeech.ERROR);
        }

        @Override
        public void onError(String utteranceId, int errorCode) {
            TtsListener l = listener;
            if (l != null) {
                // Errors are passed on whatever the pause state.
                l.onError(new TtsError(errorCode, "TTS error " + errorCode));
            }
        }
    };

    @Override
    public void stopSpeaking() {
        paused = false;
        // Dropping the listener silences callbacks of the stopped utterances. It also makes pause
        // and resume no-ops until startSpeaking sets a new one.
        listener = null;
        if (tts != null) {
            tts.stop();
        }
    }

    @Override
    public void pauseSpeaking() {
        if (tts == null || listener == null || paused) {
            return;
        }
        paused = true;
        // The engine keeps nothing after stop, so resume re-queues from current.
        tts.stop();
        listener.onSpeakPaused();
    }

    @Override
    public void resumeSpeaking() {
        if (tts == null || listener == null || !paused) {
            return;
        }
        paused = false;
        listener.onSpeakResumed();
        // The paused piece is spoken again from its beginning, and its result code is not
        // reported.
        speakFrom(current);
    }

    @Override
    public void setSpeaker(String speakerId) {
        if (tts == null || !ready || speakerId == null) {
            return;
        }
        Set<Voice> voices = tts.getVoices();
        if (voices != null) {
            for (Voice voice : voices) {
                // Speaker ids are voice names, as getSpeakers hands them out; an unknown name
                // changes nothing.
                if (voice.getName().equals(speakerId)) {
                    tts.setVoice(voice);
                    return;
                }
            }
        }
    }

    @Override
    public void setSpeakSpeed(String speed) {
        // Takes effect when speakFrom next runs, not on speech already queued.
        rate = toFactor(speed);
    }

    @Override
    public void setSpeakPitch(String pitch) {
        this.pitch = toFactor(pitch);
    }

    /** 0..100 → 0.1..2.0, 50 = 1.0. */
    static float toFactor(String value) {
        try {
            // "75" gives 1.5 and "0" is raised to 0.1. Values over 100 are not capped ("150" gives
            // 3.0), and null or non-numbers give 1.
            return Math.max(0.1f, Integer.parseInt(value.trim()) / 50f);
        } catch (RuntimeException e) {
            return 1f;
        }
    }

    @Override
    public void setOffLine(boolean offLine) {
        this.offLine = offLine;
    }

    @Override
    public void setLocal(String language) {
        this.language = language;
        if (tts != null && ready && language != null) {
            // When the engine is not ready yet, the init callback applies the stored language.
            tts.setLanguage(Locale.forLanguageTag(language));
        }
    }

    @Override
    public Map<String, String> getSpeakers(boolean online) {
        // Sorted by name, and each name maps to itself. Offline lists only voices that need no
        // network, and the map stays empty until the engine is ready.
        Map<String, String> speakers = new TreeMap<>();
        Set<Voice> voices = tts == null || !ready ? null : tts.getVoices();
        if (voices != null) {
            for (Voice voice : voices) {
                if (online || !voice.isNetworkConnectionRequired()) {
                    speakers.put(voice.getName(), voice.getName());
                }
            }
        }
        return speakers;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getName() {
        return enginePackage == null ? "System" : enginePackage;
    }

    @Override
    public boolean isSupportAddSpeaker(boolean online) {
        return true;
    }

    @Override
    public boolean isUseSystemTtsSetting() {
        return true;
    }

    @Override
    public boolean isServiceInstalled() {
        // True from create until destroy, whether or not init succeeded.
        return tts != null;
    }

    @Override
    public void requestAddMoreSpeaker(Activity activity) {
        Intent intent = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        if (enginePackage != null) {
            intent.setPackage(enginePackage);
        }
        try {
            // A missing or refusing installer activity is only logged.
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
