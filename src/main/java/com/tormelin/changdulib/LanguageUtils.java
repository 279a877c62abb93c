package com.tormelin.changdulib;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the language chosen in the app (saved under LANGUAGE_KEY) to a context.
 */
public class LanguageUtils {
    public static final String LANGUAGE_KEY = "LANGUAGE_KEY";

    public static Locale getLocale(String language) {
        if (language == null || language.isEmpty()) {
            return Locale.getDefault();
        }
        return Locale.forLanguageTag(language);
    }

    /** The saved language, or null when the user never chose one. */
    public static String getLanguage(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getString(LANGUAGE_KEY, null);
    }

    /** A context whose resources use the saved language; the context itself when none is saved. */
    public static Context attachLanguage(Context context) {
        String language = getLanguage(context);
        if (language == null) {
            return context;
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(getLocale(language));
        return context.createConfigurationContext(configuration);
    }

    /** Saves the language (a locale tag) the screens started from now on use. */
    public static void setLanguage(Context context, String language) {
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .edit().putString(LANGUAGE_KEY, language).apply();
    }
}
