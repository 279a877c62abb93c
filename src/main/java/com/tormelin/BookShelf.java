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

    /** Told when the shelf's books change. */
    public interface BookShelfListener {
        void onMapChange();
    }

    private static final java.util.List<BookShelfListener> listeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    public static void addListener(BookShelfListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(BookShelfListener listener) {
        listeners.remove(listener);
    }

    /** Puts the book on the shelf; the listeners hear of it when it was not there yet. */
    public static void add(String bookId) {
        if (bookId == null || bookId.isEmpty() || isInShelf(bookId)) {
            return;
        }
        KVFactory.getByName("bookshelf").putBoolean("shelf/" + bookId, true);
        // The shelf page lists the books of table book_shelf: the book goes there too.
        com.tormelin.db.AppDBHelper.runOnDbThread(() -> {
            try {
                com.tormelin.database.ShelfDB shelf = com.tormelin.database.DatabaseManager.getShelfDB();
                if (shelf.queryByBookId(bookId).isEmpty()) {
                    com.tormelin.bookshelf.BookShelfItem item = new com.tormelin.bookshelf.BookShelfItem();
                    item.bookId = bookId;
                    shelf.add(item);
                }
            } catch (RuntimeException e) {
                crash.CrashReporter.report(e);
            }
        });
        for (BookShelfListener listener : listeners) {
            listener.onMapChange();
        }
    }
}
