/*
 * Stores and reads back one reading place per online book in read_place, keyed by book_id. save
 * writes the row with the current time and also writes a history row with the same time. Every
 * read goes through one query that orders rows by read_time, newest first. The table is created,
 * if it is missing, each time a database handle is taken.
 */
package com.tormelin.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormelin.db.AppDBHelper;
import com.tormelin.favorite.data.OnlineFavorite;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading place of each online book (read_place: book_id, real_id, path, chapter_index,
 * location, sect_offset, actual_offset, action_url, read_time); saving one also puts the book at
 * the top of the reading history.
 */
public class FavoriteDB {
    public static final String TABLE = "read_place";
    /**
     * The order matters: query reads the cursor by position, 0 to 7, in this order. read_time is
     * only sorted on and never read back.
     */
    private static final String[] COLUMNS = {"book_id", "real_id", "path", "chapter_index", "location", "sect_offset", "actual_offset", "action_url"};

    /**
     * Runs CREATE TABLE IF NOT EXISTS on every call, so callers need no separate setup step before
     * using the table.
     */
    static SQLiteDatabase open() {
        SQLiteDatabase db = AppDBHelper.getInstance().getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (book_id TEXT PRIMARY KEY, real_id TEXT, path TEXT, chapter_index INTEGER,"
                + " location INTEGER, sect_offset INTEGER, actual_offset INTEGER, action_url TEXT, read_time INTEGER)");
        return db;
    }

    public void save(OnlineFavorite place) {
        // One timestamp is shared, so the place row and the history row carry the same read_time.
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("book_id", place.bookId);
        values.put("real_id", place.realId);
        values.put("path", place.path);
        values.put("chapter_index", place.chapterIndex);
        values.put("location", place.location);
        values.put("sect_offset", place.sectOffset);
        values.put("actual_offset", place.actualOffset);
        values.put("action_url", place.actionUrl);
        values.put("read_time", now);
        // CONFLICT_REPLACE on the book_id primary key means a second save for the same book
        // replaces the old row instead of adding another.
        open().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        ContentValues history = new ContentValues();
        history.put("book_id", place.bookId);
        history.put("chapter_url", place.actionUrl);
        history.put("file_path", place.path);
        history.put("read_time", now);
        // The history row takes the place's action url as chapter_url and its path as file_path.
        HistoryDB.open().insertWithOnConflict(HistoryDB.TABLE, null, history, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The book's reading place (by id, or by real id when given); null when none. type: 0 = online. */
    public OnlineFavorite queryOnlineFavorite(String bookId, String realId, int type) {
        // A non-empty realId is tried first; when no row matches it, the lookup falls back to
        // bookId.
        if (realId != null && !realId.isEmpty()) {
            OnlineFavorite place = query("real_id = ?", new String[]{realId});
            if (place != null) {
                return place;
            }
        }
        // A null bookId returns null instead of binding a null selection argument.
        return bookId == null ? null : query("book_id = ?", new String[]{bookId});
    }

    /** The book's reading place when it lies in that chapter; else null. */
    public OnlineFavorite queryFavorite(String bookId, int chapterIndex) {
        // chapterIndex is bound as a string; the INTEGER affinity of chapter_index makes SQLite
        // compare it as a number.
        return query("book_id = ? AND chapter_index = ?", new String[]{bookId, String.valueOf(chapterIndex)});
    }

    /** Every saved reading place, last read first. */
    public List<OnlineFavorite> loadAll() {
        return query(null, null, null);
    }

    private OnlineFavorite query(String selection, String[] args) {
        // With limit "1" and newest-first order, the most recently read row is returned when
        // several match, as several rows can share a real_id.
        List<OnlineFavorite> places = query(selection, args, "1");
        return places.isEmpty() ? null : places.get(0);
    }

    private List<OnlineFavorite> query(String selection, String[] args, String limit) {
        List<OnlineFavorite> places = new ArrayList<>();
        // try-with-resources closes the cursor even when reading a row throws.
        try (Cursor c = open().query(TABLE, COLUMNS, selection, args, null, null, "read_time DESC", limit)) {
            while (c.moveToNext()) {
                OnlineFavorite place = new OnlineFavorite();
                place.bookId = c.getString(0);
                place.realId = c.getString(1);
                place.path = c.getString(2);
                // getInt and getLong read SQL NULL as 0, so a row saved without these fields loads
                // with zeros.
                place.chapterIndex = c.getInt(3);
                place.location = c.getLong(4);
                place.sectOffset = c.getInt(5);
                place.actualOffset = c.getInt(6);
                place.actionUrl = c.getString(7);
                places.add(place);
            }
        }
        // Returns an empty list, never null, when nothing matches.
        return places;
    }
}
