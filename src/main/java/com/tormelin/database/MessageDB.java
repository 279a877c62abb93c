package com.tormelin.database;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.tormelin.db.AppDBHelper;

/**
 * The system messages table (message: msg_id, is_read).
 */
public class MessageDB {
    public static final String TABLE = "message";

    public int getUnreadCount() {
        SQLiteDatabase db = AppDBHelper.getInstance().getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (msg_id INTEGER PRIMARY KEY, is_read INTEGER DEFAULT 0)");
        return (int) DatabaseUtils.queryNumEntries(db, TABLE, "is_read = ?", new String[]{"0"});
    }
}
