package com.tormelin.share;


import com.tormelin.ApplicationInit;
import com.tormelin.R;

/**
 * The app's share link, from resources.
 */
public class ShareManager {
    private static String shareUrl;

    public static void init() {
        shareUrl = ApplicationInit.appContext.getString(R.string.share_url);
    }

}
