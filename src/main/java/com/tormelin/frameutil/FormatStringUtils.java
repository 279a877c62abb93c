package com.tormelin.frameutil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/** Number and template formatting for texts shown. */
public class FormatStringUtils {

    /** The value with at most the given decimals, trailing zeros dropped (1.50 → "1.5", 2.0 → "2"). */
    public static String formatDecimal(float value, int decimals) {
        BigDecimal decimal = new BigDecimal(Float.toString(value)).setScale(decimals, RoundingMode.HALF_UP).stripTrailingZeros();
        return decimal.scale() < 0 ? decimal.setScale(0).toPlainString() : decimal.toPlainString();
    }

    /** String.format in the locale (null: the default locale); a null template gives "". */
    public static String format(Locale locale, String template, Object... args) {
        if (template == null) {
            return "";
        }
        return String.format(locale == null ? Locale.getDefault() : locale, template, args);
    }
}
