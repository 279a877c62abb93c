package com.tormelin.setting;

import android.graphics.Color;
import android.util.TypedValue;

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

    /** 0: the text scrolls; 1: it turns page by page. */
    public int turnMode = store().getInt("turnMode", 1);
    /** Auto-scroll may roll a line down the page (page mode). */
    public boolean rollingSupport = store().getBoolean("rollingSupport", true);
    /** Taps on the left part turn on instead of back. */
    public boolean leftTapPrevious = store().getBoolean("leftTapPrevious", false);
    /** Taps on the top part turn on as well. */
    public boolean tapAlwaysNext = store().getBoolean("tapAlwaysNext", false);
    /** Only taps in the middle band open the menu. */
    public boolean tapInCenterOnly = store().getBoolean("tapInCenterOnly", false);
    /** Scroll-mode paging keeps the last line of the screen on the next one. */
    public boolean keepLastLine = store().getBoolean("keepLastLine", true);
    /** Reading aloud continues a paragraph split across pages without repeating a line. */
    public boolean crossPageParagraph = store().getBoolean("crossPageParagraph", true);
    /** Room kept right of the title box, in px. */
    public int textRightMargin = dp(8);

    private static int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ApplicationInit.appContext.getResources().getDisplayMetrics());
    }

    public void setTurnMode(int turnMode) {
        this.turnMode = turnMode;
        store().putInt("turnMode", turnMode);
    }

    /** Text size in sp. */
    public int getFontSize() {
        return Math.round(getTextSize() / ApplicationInit.appContext.getResources().getDisplayMetrics().scaledDensity);
    }

    /** Space between the lines of a paragraph, in px. */
    public int getLineSpacing() {
        return getTextSize() * store().getInt("lineSpacing", 40) / 100;
    }

    /** Percent of the text size left between lines. */
    public void setLineSpacing(int percent) {
        store().putInt("lineSpacing", percent);
    }

    /** Space between paragraphs, in px. */
    public int getParagraphSpacing() {
        return getTextSize() * store().getInt("paragraphSpacing", 80) / 100;
    }

    public int getBackgroundColor() {
        return isDayMode() ? Color.rgb(0xF5, 0xEF, 0xDC) : Color.rgb(0x1A, 0x1A, 0x1A);
    }

    public int getTitleTextColor() {
        return isDayMode() ? Color.rgb(0x1F, 0x1A, 0x14) : Color.rgb(0xA0, 0xA0, 0xA0);
    }

    public int getTitleBackgroundColor() {
        return isDayMode() ? Color.rgb(0xE6, 0xDC, 0xC3) : Color.rgb(0x33, 0x33, 0x33);
    }

    public int getTitleLineColor() {
        return isDayMode() ? Color.rgb(0xD2, 0xC7, 0xAE) : Color.rgb(0x44, 0x44, 0x44);
    }

    /** Window brightness 20..255. */
    public int getBrightness() {
        return store().getInt("brightness", 120);
    }

    public void setBrightness(int brightness) {
        store().putInt("brightness", brightness);
    }

    /** A swipe along the top edge changes the brightness. */
    public boolean isBrightnessSwipe() {
        return store().getBoolean("brightnessSwipe", true);
    }

    /** 0: pages curl; 1: pages slide. */
    public int getTurnStyle() {
        return store().getInt("turnStyle", 0);
    }

    public void setTurnStyle(int style) {
        store().putInt("turnStyle", style);
    }

    public boolean isTurnAnimationEnabled() {
        return store().getBoolean("turnAnimation", true);
    }

    public void setTurnAnimationEnabled(boolean enabled) {
        store().putBoolean("turnAnimation", enabled);
    }

    /** Two pages side by side (wide screens). */
    public boolean isDualPage() {
        return store().getBoolean("dualPage", false);
    }

    public boolean isFullScreen() {
        return store().getBoolean("fullScreen", true);
    }

    /** 0: a small drag at the end of the text already asks for what follows. */
    public int getBoundaryMode() {
        return store().getInt("boundaryMode", 0);
    }

    /** 1: buying several chapters at once is ticked on the pay panel. */
    public int getMultiCheckState() {
        return store().getInt("multiCheck", 0);
    }

    /** How a saved note is marked: 0 underline, 1 highlight. */
    public int getLineMode() {
        return store().getInt("noteLineMode", 0);
    }

    /** Auto-scroll: 0 pixel scroll, 1 line by line, 2 page turn, 3 roll. */
    public int getScrollType() {
        return store().getInt("scrollType", 0);
    }

    public void setScrollType(int type) {
        store().putInt("scrollType", type);
    }

    /** Auto-scroll speed 0..100. */
    public int getScrollSpeed() {
        return store().getInt("scrollSpeed", 50);
    }

    public void setScrollSpeed(int speed) {
        store().putInt("scrollSpeed", Math.max(0, Math.min(100, speed)));
    }

    /**
     * The pause between auto-scroll steps: for pixel scrolling (type 0) the speed, which the
     * scroller turns into a step and a tick; for the other types milliseconds, 1 s at full
     * speed to 11 s at the slowest.
     */
    public int getScrollInterval() {
        int speed = getScrollSpeed();
        return getScrollType() == 0 ? speed : 1000 + (100 - speed) * 100;
    }
}
