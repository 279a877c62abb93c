/*
 * Reads the book reading history, one row per book_id. `open` creates the table if it is missing
 * and returns the shared writable database. `loadAll` turns each row into a History, the most
 * recent read_time first.
 */
package com.tormelin.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormelin.db.AppDBHelper;
import com.tormelin.db.entity.History;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading history table (history: book_id, chapter_url, file_path, read_time).
 */
public class HistoryDB {
    public static final String TABLE = "history";

    static SQLiteDatabase open() {
        SQLiteDatabase db = AppDBHelper.getInstance().getWritableDatabase();
        // book_id is the primary key, so each book has at most one history row.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (book_id TEXT PRIMARY KEY, chapter_url TEXT, file_path TEXT, read_time INTEGER)");
        return db;
    }

    /** The books read, last read first. */
    public List<History> loadAll() {
        List<History> list = new ArrayList<>();
        // Only three columns are read; read_time is used just to sort the rows and never reaches
        // the History objects.
        try (Cursor c = open().query(TABLE, new String[]{"book_id", "chapter_url", "file_path"}, null, null, null, null, "read_time DESC")) {
            while (c.moveToNext()) {
                History history = new History();
                history.bookID = c.getString(0);
                history.chapterURL = c.getString(1);
                history.filePath = c.getString(2);
                list.add(history);
            }
        }
        return list;
    }
}
