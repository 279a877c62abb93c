package com.tormelin.setting;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.storage.KVFactory;
import com.tormelin.storage.KVStorage;

/**
 * The reader's saved settings: day or night mode, text size, and the font chosen for each mode
 * (store "font": fontStyleDayMode / fontStyleNightMode, as the typeface screens save them).
 */
public class SettingContent {
    private static final SettingContent INSTANCE = new SettingContent();
    private static final int DEFAULT_TEXT_SIZE_SP = 18;

    public static SettingContent getInstance() {
        return INSTANCE;
    }

    private KVStorage store() {
        return KVFactory.getByName("setting");
    }

    public boolean isDayMode() {
        return store().getBoolean("dayMode", true);
    }

    public void setDayMode(boolean dayMode) {
        store().putBoolean("dayMode", dayMode);
    }

    /** The reading text size in pixels. */
    public int getTextSize() {
        float scaled = ApplicationInit.appContext.getResources().getDisplayMetrics().scaledDensity;
        return store().getInt("textSize", Math.round(DEFAULT_TEXT_SIZE_SP * scaled));
    }

    public void setTextSize(int pixels) {
        store().putInt("textSize", pixels);
    }

    /** The font chosen for the current mode; the default font's name when none was chosen. */
    public String getFontName() {
        String key = isDayMode() ? "fontStyleDayMode" : "fontStyleNightMode";
        return KVFactory.getByName("font").getString(key, ApplicationInit.appContext.getString(R.string.string_defaule));
    }

    /** The reading text colour of the current mode. */
    public int getTextColor() {
        return isDayMode() ? android.graphics.Color.rgb(0x33, 0x2E, 0x28) : android.graphics.Color.rgb(0x8A, 0x8A, 0x8A);
    }

    /** The accent colour of the current mode. */
    public int getThemeColor() {
        return isDayMode() ? android.graphics.Color.rgb(0xE0, 0x6A, 0x2B) : android.graphics.Color.rgb(0xC0, 0x7A, 0x4A);
    }
}
