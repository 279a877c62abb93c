package com.tormelin.home;

import android.webkit.WebSettings;

import com.tormelin.ApplicationInit;
import com.tormelin.storage.KVFactory;

/**
 * Prepares what the app's web links need: the web user agent, read once and kept.
 */
public class DynamicLinkHandler {
    public static void init() {
        String agent = WebSettings.getDefaultUserAgent(ApplicationInit.appContext);
        KVFactory.getDefault().putString("KEY_WEB_USER_AGENT_STRING", agent);
    }
}
