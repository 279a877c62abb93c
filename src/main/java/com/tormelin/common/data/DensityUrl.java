package com.tormelin.common.data;

import android.text.TextUtils;

import com.tormelin.ApplicationInit;

/** Image links asked for at the screen's density (the server picks the size that fits). */
public class DensityUrl {

    /** The link with the screen's density added as a parameter; an empty link stays as it is. */
    public static String append(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int dpi = ApplicationInit.appContext.getResources().getDisplayMetrics().densityDpi;
        return url + (url.contains("?") ? "&" : "?") + "density=" + dpi;
    }
}
