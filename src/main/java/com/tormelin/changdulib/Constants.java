package com.tormelin.changdulib;

/**
 * Storage keys of the library.
 */
public class Constants {
    /** The server's id of the language the user chose (its locale is LanguageUtils.LANGUAGE_KEY). */
    public static final String LANGUAGE_KEY = "LANGUAGE_ID";
}
