package com.tormelin.setting;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.File;

/**
 * The reading font in use: its name (from SettingContent until one is set), its typeface loaded
 * from the downloaded file, and its metrics at the reading text size.
 */
public class FontManager {
    private static final FontManager INSTANCE = new FontManager();

    /** Set when a font was picked on the typeface screen (false when the choice was reset). */
    public boolean fontSelected;
    /** Set when the font picker changed the font; the reader re-lays its pages and clears it. */
    public boolean fontChanged;

    private String fontName;
    private Typeface typeface;
    private boolean typefaceLoaded;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public static FontManager getInstance() {
        return INSTANCE;
    }

    public synchronized String getFontName() {
        if (fontName == null) {
            fontName = SettingContent.getInstance().getFontName();
        }
        return fontName;
    }

    public synchronized void setFontName(String name) {
        fontName = name;
        reloadTypeface();
    }

    public synchronized void reloadTypeface() {
        typeface = null;
        typefaceLoaded = false;
    }

    /** The chosen font's typeface; null for the default font or a file that cannot be read. */
    public synchronized Typeface getTypeface() {
        if (!typefaceLoaded) {
            typefaceLoaded = true;
            File file = LocalFonts.getFontFile(getFontName());
            try {
                typeface = file == null ? null : Typeface.createFromFile(file);
            } catch (RuntimeException e) {
                typeface = null;
            }
        }
        return typeface;
    }

    public boolean isNightMode() {
        return !SettingContent.getInstance().isDayMode();
    }

    public synchronized Paint.FontMetrics getFontMetrics() {
        paint.setTextSize(SettingContent.getInstance().getTextSize());
        paint.setTypeface(getTypeface());
        return paint.getFontMetrics();
    }

    /** The height an ideograph fills above its baseline: one em, the text size. */
    public float getEmptySpace() {
        return SettingContent.getInstance().getTextSize();
    }
}
