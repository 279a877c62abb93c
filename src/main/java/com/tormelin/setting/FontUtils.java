/*
 * Static font-metric helpers for reading text. The shared static `mode` field, set through
 * setMode, picks which FontManager metrics getAscent, getDescent and getLineHeight return.
 * getModeForLocale maps a locale's language onto one of the three mode constants. A locale set
 * with setLocale overrides the app-context locale from LocaleHelper. Until setMode is called,
 * `mode` is 0, which is MODE_DEFAULT, so the plain ascent and descent are used.
 */
package com.tormelin.setting;

import android.graphics.Paint;

import localeutil.LocaleHelper;

import com.tormelin.ApplicationInit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public class FontUtils {
    public final static float BASELINE_OFFSET = -0.3f;
    public final static int MODE_CJK = 1;
    public final static int MODE_ALPHA = 2;
    public final static int MODE_DEFAULT = 0;
    public static int mode;
    public static Locale locale;


    /**
     * MODE_ALPHA uses the font's full bottom extent, MODE_CJK halves the descent, and any other
     * mode value returns the plain descent.
     */
    public static float getDescent() {
        Paint.FontMetrics fm = FontManager.getInstance().getFontMetrics();
        if (mode == MODE_ALPHA) {
            return fm.bottom;
        } else if (mode == MODE_CJK) {
            return fm.descent / 2;
        }
        return fm.descent;
    }

    public static float getAscent() {
        Paint.FontMetrics fm = FontManager.getInstance().getFontMetrics();
        if (mode == MODE_ALPHA) {
            return fm.top;
        } else if (mode == MODE_CJK) {
            // CJK ascent is half the descent minus FontManager's empty space; for example, a
            // descent of 10 and an empty space of 3 give 5 − 3 = 2.
            return (fm.descent / 2) - FontManager.getInstance().getEmptySpace();
        }
        return fm.ascent;
    }

    public static int getMode() {
        return mode;
    }

    /**
     * A null locale or an unmatched language gives MODE_DEFAULT. The alpha language is tested
     * first, so a language that matches both gets MODE_ALPHA. The CJK branch also accepts the
     * language of Locale.SIMPLIFIED_CHINESE.
     */
    public static int getModeForLocale(Locale locale) {
        if (locale != null) {
            if (LocaleHelper.alphaLocale.getLanguage().equals(locale.getLanguage())) {
                return MODE_ALPHA;
            } else if (LocaleHelper.cjkLocale.getLanguage().equals(locale.getLanguage()) || Locale.SIMPLIFIED_CHINESE.getLanguage().equals(locale.getLanguage())) {
                return MODE_CJK;
            }
        }
        return MODE_DEFAULT;
    }

    /**
     * MODE_ALPHA spans top to bottom. Every other mode, MODE_CJK included, returns descent −
     * ascent.
     */
    public static float getLineHeight() {

        Paint.FontMetrics fm = FontManager.getInstance().getFontMetrics();
        if (mode == MODE_ALPHA)
            return fm.bottom - fm.top;
        else if (mode == MODE_CJK) {
            float emptySpace = FontManager.getInstance().getEmptySpace();
            // TODO 根据emptySpace 优化计算行高
        }
        return fm.descent - fm.ascent;
    }

    public static float getBaselineOffset() {
        return getBaselineOffsetFor(FontManager.getInstance());
    }

    /**
     * The fixed −0.3 offset applies only when the manager has a typeface; with a null typeface the
     * baseline is not shifted.
     */
    public static float getBaselineOffsetFor(FontManager fontManager) {
        if (fontManager.getTypeface() == null) {
            return 0;
        }
        return BASELINE_OFFSET;
    }

    /**
     * A locale set through setLocale wins; while it is null, the app context's locale is read on
     * every call.
     */
    public static Locale getLocale() {
        return null == locale ? LocaleHelper.getLocale(ApplicationInit.appContext) : locale;
    }

    public static void setMode(int mode) {
        FontUtils.mode = mode;
    }

    public static void setLocale(Locale l) {
        locale = l;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ModeMarker {

    }

    /** The reading language, e.g. "en" (for speech). */
    public static String getLanguage() {
        return getLocale().getLanguage();
    }

    /** The reading text size in pixels. */
    public static float getFontSize() {
        return SettingContent.getInstance().getTextSize();
    }

    /** The height of one line of reading text in the current mode. */
    public static float getFontHeight() {
        return getLineHeight();
    }
}
