package com.tormelin.bookread.text;

/** Chapter text files kept as a cache: such a file is fetched again after a week. */
public class TextFileUtils {
    public static final long CACHE_MILLIS = 7L * 24 * 60 * 60 * 1000;

    /** A chapter fetched from the server (under a "download" folder), not a book of the user's own. */
    public static boolean isCacheFile(String path) {
        return path != null && path.replace('\\', '/').contains("/download/") && path.toLowerCase().endsWith(".txt");
    }

    public static boolean isExpired(long lastModified) {
        return System.currentTimeMillis() - lastModified > CACHE_MILLIS;
    }
}
