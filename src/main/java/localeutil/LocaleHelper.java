package localeutil;

import android.content.Context;

import com.tormelin.R;
import com.tormelin.changdulib.LanguageUtils;

import java.util.Locale;

import com.tormelin.setting.LocalFonts;

/** The reading locale and the locales whose scripts need their own line metrics. */
public class LocaleHelper {
    /** Thai: stacked marks need a line's full top-to-bottom extent. */
    public static final Locale alphaLocale = new Locale("th");
    /** Japanese: ideographs sit on a raised baseline like Chinese. */
    public static final Locale cjkLocale = Locale.JAPANESE;

    /** The language chosen in the app, else the device's. */
    public static Locale getLocale(Context context) {
        return LanguageUtils.getLocale(context == null ? null : LanguageUtils.getLanguage(context));
    }

    /** How a font is named to the user: the default font by its label, others by their name. */
    public static String getDisplayName(String fontName) {
        if (LocalFonts.isDefaultFont(fontName)) {
            return com.tormelin.ApplicationInit.appContext.getString(R.string.font_system_select);
        }
        return fontName;
    }
}
