package com.tormelin.mainutil;

import android.icu.text.Transliterator;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.LanguageUtils;

import java.util.Locale;

/** Converts Chinese text between simplified and traditional characters to match the app's language. */
public class LanguageHelper {

    /** Rewrites text in place in the script of the chosen language; other languages leave it as is. */
    public static void convert(StringBuffer text) {
        Locale locale = LanguageUtils.getLocale(LanguageUtils.getLanguage(ApplicationInit.appContext));
        if (!"zh".equals(locale.getLanguage())) {
            return;
        }
        String script = locale.getScript();
        boolean traditional = "Hant".equals(script) || "TW".equals(locale.getCountry()) || "HK".equals(locale.getCountry());
        String converted = Transliterator.getInstance(traditional ? "Hans-Hant" : "Hant-Hans").transliterate(text.toString());
        text.replace(0, text.length(), converted);
    }
}
