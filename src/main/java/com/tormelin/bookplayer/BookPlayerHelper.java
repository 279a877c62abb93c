/*
 * Reads and writes the listen settings in one key-value store named "book_player". Every accessor
 * goes through store(), which opens the store on first use, so init need not be called first.
 */
package com.tormelin.bookplayer;

import android.content.Context;

import com.tormelin.storage.KVFactory;
import com.tormelin.storage.KVStorage;
import com.tormelin.tts.TtsApi;
import com.tormelin.tts.TtsFactory;

/** Listen settings kept between runs: player mode, speed, engine type and each engine's speaker. */
public class BookPlayerHelper {
    public static final int DEFAULT_SPEED = 50;
    private static KVStorage storage;

    /**
     * Synchronized so that two first calls at the same time open the store only once. The context
     * is not used.
     */
    public static synchronized void init(Context context) {
        if (storage == null) {
            storage = KVFactory.getByName("book_player");
        }
    }

    private static KVStorage store() {
        init(null);
        return storage;
    }

    public static int getPlayerMode() {
        return store().getInt("player_mode", 1);
    }

    public static void setPlayerMode(int mode) {
        store().putInt("player_mode", mode);
    }

    /** 0..100, 50 = normal. */
    public static int getTtsSpeed() {
        return store().getInt("tts_speed", DEFAULT_SPEED);
    }

    public static void saveTtsSpeed(int speed) {
        store().putInt("tts_speed", speed);
    }

    public static void saveSpeaker(int ttsType, boolean online, String name) {
        // Keyed by engine type and online flag, so each pair keeps its own speaker: for example,
        // type 2 online gives "speaker_2_true".
        store().putString("speaker_" + ttsType + "_" + online, name);
    }

    public static String getSpeakerName(int ttsType, boolean online) {
        return store().getString("speaker_" + ttsType + "_" + online, null);
    }

    public static void saveTtsType(int type) {
        store().putInt("tts_type", type);
    }

    /** The engine last used, or null. */
    public static TtsApi getTtsApi() {
        KVStorage s = store();
        // Without the contains check, the default 0 would pick an engine for someone who never
        // chose one.
        return s.contains("tts_type") ? TtsFactory.getApi(s.getInt("tts_type", 0)) : null;
    }

    /** 1 = the usual panel; 2 = rows inset for a side button. */
    public static int getLayoutStyle() {
        return store().getInt("layout_style", 1);
    }
}
