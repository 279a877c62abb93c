package com.tormelin.database;

/**
 * The app's tables, each through its own access class.
 */
public class DatabaseManager {
    private static final HistoryDB historyDB = new HistoryDB();
    private static final MessageDB messageDB = new MessageDB();

    public static HistoryDB getHistoryDB() {
        return historyDB;
    }

    public static MessageDB getMessageDB() {
        return messageDB;
    }

    private static final ShelfDB shelfDB = new ShelfDB();

    public static ShelfDB getShelfDB() {
        return shelfDB;
    }

    private static final FavoriteDB favoriteDB = new FavoriteDB();

    /** The saved reading places of online books. */
    public static FavoriteDB getFavoriteDatabase() {
        return favoriteDB;
    }

    private static final SqlDatabase downloadDB = new SqlDatabase();

    /** What is known of each book's downloaded chapters. */
    public static SqlDatabase getDownloadDatabase() {
        return downloadDB;
    }
}
