package com.tormelin.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tormelin.bookread.cdl.CdlInfo;
import com.tormelin.bookshelf.BookShelfItem;
import com.tormelin.bookshelf.BookShelfItemHelper;
import com.tormelin.db.AppDBHelper;

import java.util.ArrayList;

/**
 * The shelf's books (table book_shelf: book_id, add_time, name, img, introduction, href). A book
 * whose name or link is not stored takes those of its chapter-update row (cdl_info), if any.
 */
public class ShelfDB {

    public static SQLiteDatabase open() {
        SQLiteDatabase db = AppDBHelper.getInstance().getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + BookShelfItemHelper.TABLE + " (book_id TEXT PRIMARY KEY, add_time INTEGER,"
                + " name TEXT, img TEXT, introduction TEXT, href TEXT)");
        return db;
    }

    /** Puts the book on the shelf (as the newest), or updates its row. */
    public void add(BookShelfItem item) {
        ContentValues values = new ContentValues();
        values.put("book_id", item.bookId);
        values.put("add_time", item.addTime > 0 ? item.addTime : System.currentTimeMillis());
        values.put("name", item.fileName);
        values.put("img", item.imgUrl);
        values.put("introduction", item.introduction);
        values.put("href", item.href);
        open().insertWithOnConflict(BookShelfItemHelper.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The shelf's books, the last added first. */
    public ArrayList<BookShelfItem> queryAll() {
        return query(null, null);
    }

    /** The shelf's row for the book: empty when it is not on the shelf. */
    public ArrayList<BookShelfItem> queryByBookId(String bookId) {
        return query("book_id = ?", new String[]{bookId});
    }

    private ArrayList<BookShelfItem> query(String selection, String[] args) {
        ArrayList<BookShelfItem> list = new ArrayList<>();
        try (Cursor c = open().query(BookShelfItemHelper.TABLE, new String[]{"book_id", "add_time", "name", "img", "introduction", "href"},
                selection, args, null, null, "add_time DESC")) {
            while (c.moveToNext()) {
                BookShelfItem item = new BookShelfItem();
                item.bookId = c.getString(0);
                item.addTime = c.getLong(1);
                item.fileName = c.getString(2);
                item.imgUrl = c.getString(3);
                item.introduction = c.getString(4);
                item.href = c.getString(5);
                item.chapterIndex = com.tormelin.storage.KVFactory.getByName("read_progress").getInt(item.bookId, 0);
                list.add(item);
            }
        }
        for (BookShelfItem item : list) {
            if (TextUtils.isEmpty(item.fileName) || TextUtils.isEmpty(item.href)) {
                CdlInfo info = AppDBHelper.getCdlInfoDao().find(item.bookId);
                if (info != null) {
                    item.fileName = TextUtils.isEmpty(item.fileName) ? info.bookName : item.fileName;
                    item.href = TextUtils.isEmpty(item.href) ? info.purchaseUrl : item.href;
                }
            }
        }
        return list;
    }
}
