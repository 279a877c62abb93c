/*
 * A new SimpleDateFormat is built for each call under Locale.US, so month and day names in the
 * text are read in English whatever the device's language.
 */
package com.tormelin.changdulib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text helpers of the library.
 */
public class Utils {
    public static Date parseDate(String format, String text) throws ParseException {
        return new SimpleDateFormat(format, Locale.US).parse(text);
    }
}
