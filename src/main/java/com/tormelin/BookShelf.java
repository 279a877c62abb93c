package com.tormelin;

import com.tormelin.storage.KVFactory;

/** Which books are on the shelf and which have their updates subscribed ("bookshelf" store). */
public class BookShelf {

    public static boolean isInShelf(String bookId) {
        return bookId != null && !bookId.isEmpty() && KVFactory.getByName("bookshelf").getBoolean("shelf/" + bookId, false);
    }

    public static boolean isSubscribed(String bookId) {
        return bookId != null && !bookId.isEmpty() && KVFactory.getByName("bookshelf").getBoolean("subscribe/" + bookId, false);
    }
}
