package com.tormelin.changdulib;

import android.content.Context;

import java.io.File;

/**
 * Library-level set-up of the app's context and data folder.
 */
public class ChangduLib {
    /** Storage key of the app version last started. */
    public static final String keyVersion = "key_version";

    public static Context wrapContext(Context base) {
        return LanguageUtils.attachLanguage(base);
    }

    /** The folder holding downloaded resource packs. */
    public static String getDataDir(Context context) {
        File dir = new File(context.getFilesDir(), "dynamic");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
