package com.tormelin.zone;

/** Links as the payment records keep them: trimmed, without the session id (it changes with each sign-in). */
public class ZoneUtils {
    public static String normalize(String url) {
        if (url == null) {
            return "";
        }
        return url.trim().replaceAll("[&?]sessionid=[^&)]*", "");
    }
}
