/*
 * Wraps one SharedPreferences so callers read a typed value with a fallback and write one value at
 * a time. Each put opens its own editor and applies it, so later reads see the change at once
 * while the disk write happens in the background.
 */
package com.tormelin.storage;

import android.content.SharedPreferences;

/**
 * One key-value store; writes are applied at once.
 */
public class KVStorage {
    private final SharedPreferences preferences;

    /**
     * Package-private: only code in com.tormelin.storage builds a store.
     */
    KVStorage(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** The keys stored. */
    public java.util.Set<String> keys() {
        return preferences.getAll().keySet();
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * A key that holds a value of another type throws ClassCastException instead of returning def.
     */
    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long def) {
        return preferences.getLong(key, def);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
