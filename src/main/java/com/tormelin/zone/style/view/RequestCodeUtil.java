package com.tormelin.zone.style.view;

import android.net.Uri;

/**
 * Request codes of style page links.
 */
public class RequestCodeUtil {
    public static class Parser {
        /** The link's actionid, -1 when it has none. */
        public static int parse(String url) {
            try {
                return Integer.parseInt(Uri.parse(url).getQueryParameter("actionid"));
            } catch (Exception e) {
                return -1;
            }
        }
    }
}
