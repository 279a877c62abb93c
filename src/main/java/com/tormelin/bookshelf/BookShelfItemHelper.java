package com.tormelin.bookshelf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;


import java.util.ArrayList;
import java.util.List;

/**
 * The books on the shelf (table book_shelf, see ShelfDB).
 */
public class BookShelfItemHelper {
    public static final String TABLE = "book_shelf";

    /** The shelf's book ids, comma-separated, leaving out those given; "" for none. */
    public static String getBookIdString(List<String> exclude) {
        SQLiteDatabase db = com.tormelin.database.ShelfDB.open();
        List<String> ids = new ArrayList<>();
        try (Cursor c = db.query(TABLE, new String[]{"book_id"}, null, null, null, null, "add_time DESC")) {
            while (c.moveToNext()) {
                String id = c.getString(0);
                if (exclude == null || !exclude.contains(id)) {
                    ids.add(id);
                }
            }
        }
        return TextUtils.join(",", ids);
    }
}
