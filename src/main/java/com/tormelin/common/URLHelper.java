package com.tormelin.common;

import android.net.Uri;

import com.tormelin.bookread.book.Book;

/** Reads what a book link names. */
public class URLHelper {

    /**
     * The book of a read-online link ("bookid=41001&bookname=..." or a URL with that query), or
     * null when the link names no book id.
     */
    public static Book parseBook(String url) {
        if (url == null) {
            return null;
        }
        int query = url.indexOf('?');
        String id = null;
        String name = null;
        for (String pair : (query >= 0 ? url.substring(query + 1) : url).split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq).trim();
            if (key.equalsIgnoreCase("bookid")) {
                id = Uri.decode(pair.substring(eq + 1));
            } else if (key.equalsIgnoreCase("bookname")) {
                name = Uri.decode(pair.substring(eq + 1));
            }
        }
        return id == null || id.isEmpty() ? null : new Book(id, name);
    }
}
