/*
 * Reads and writes CdlInfo rows in the cdl_info table, one row per book_id. The constructor
 * creates the table if it is absent, so any instance can query at once. find maps a row back to a
 * CdlInfo, and insert and update both write through the shared values mapping.
 */
package com.tormelin.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormelin.bookread.cdl.CdlInfo;

/**
 * The books' chapter update rows (table cdl_info, one per book).
 */
public class CdlInfoDao {
    public static final String TABLE = "cdl_info";
    private static final String[] COLUMNS = {"id", "book_id", "book_name", "type", "update_time", "purchase_url",
            "is_full", "chapter_num", "new_chapter_count", "last_chapter_name"};
    private final SQLiteDatabase db;

    public CdlInfoDao(SQLiteDatabase db) {
        this.db = db;
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, book_id TEXT UNIQUE,"
                + " book_name TEXT, type INTEGER, update_time INTEGER, purchase_url TEXT, is_full INTEGER,"
                + " chapter_num INTEGER, new_chapter_count INTEGER, last_chapter_name TEXT)");
    }

    public CdlInfo find(String bookId) {
        // book_id is UNIQUE, so at most one row matches. The index reads below rely on the column
        // order of COLUMNS, and try-with-resources closes the cursor on every path.
        try (Cursor c = db.query(TABLE, COLUMNS, "book_id = ?", new String[]{bookId}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            return new CdlInfo(c.getLong(0), c.getString(1), c.getString(2), c.getInt(3), c.getLong(4), c.getString(5),
                    c.getInt(6) != 0, c.getInt(7), c.getInt(8), c.getString(9));
        }
    }

    public void insert(CdlInfo info) {
        // values leaves out id, so SQLite assigns it. insertOrThrow throws SQLException on
        // failure, for example when a row with the same book_id already exists.
        info.id = db.insertOrThrow(TABLE, null, values(info));
    }

    public void update(CdlInfo info) {
        // Matches rows by book_id; when no row has it, nothing is written and the returned count
        // is ignored.
        db.update(TABLE, values(info), "book_id = ?", new String[]{info.bookId});
    }

    private static ContentValues values(CdlInfo info) {
        ContentValues values = new ContentValues();
        values.put("book_id", info.bookId);
        values.put("book_name", info.bookName);
        values.put("type", info.type);
        values.put("update_time", info.updateTime);
        values.put("purchase_url", info.purchaseUrl);
        // Stored as 1 or 0, and read back in find as getInt != 0.
        values.put("is_full", info.isFull ? 1 : 0);
        values.put("chapter_num", info.chapterNum);
        values.put("new_chapter_count", info.newChapterCount);
        values.put("last_chapter_name", info.lastChapterName);
        return values;
    }
}
