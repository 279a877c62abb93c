package cjkconvert;

import android.icu.text.Transliterator;

/**
 * Unifies Chinese variants so names can be compared: traditional characters become simplified
 * (ICU's Traditional-Simplified transliteration); other text is unchanged.
 */
public class CjkConverter {
    private static final CjkConverter INSTANCE = new CjkConverter();
    private Transliterator transliterator;
    private boolean unavailable;

    public static CjkConverter getInstance() {
        return INSTANCE;
    }

    public synchronized String convert(String text) {
        if (text == null || text.isEmpty() || unavailable) {
            return text == null ? "" : text;
        }
        try {
            if (transliterator == null) {
                transliterator = Transliterator.getInstance("Traditional-Simplified");
            }
            return transliterator.transliterate(text);
        } catch (RuntimeException e) {
            unavailable = true;
            return text;
        }
    }
}
