/*
 * Stores and looks up messages, one row per msg_id. Every method goes through `open`, which
 * creates the table if it is missing, so no separate setup call is needed. The id and sender
 * lookups share `query`, which copies eight columns into MessageInfo objects ordered by ts_long
 * and then msg_id. `insert` skips a row whose msg_id is already stored and reports that as false.
 */
package com.tormelin.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.tormelin.db.AppDBHelper;
import com.tormelin.db.entity.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages table (message: msg_id, is_read, and the message's sender, text, time and act),
 * one row per message id.
 */
public class MessageDB {
    public static final String TABLE = "message";

    static SQLiteDatabase open() {
        SQLiteDatabase db = AppDBHelper.getInstance().getWritableDatabase();
        // is_read defaults to 0, so a row inserted without it counts as unread in getUnreadCount.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (msg_id INTEGER PRIMARY KEY, is_read INTEGER DEFAULT 0,"
                + " uid INTEGER, nick_name TEXT, head_url TEXT, headframeurl TEXT, msg TEXT, ts TEXT, ts_long INTEGER,"
                + " ts1 INTEGER, type INTEGER, act TEXT, isVip INTEGER, send_success INTEGER, is_reply INTEGER,"
                + " show_time INTEGER)");
        return db;
    }

    public int getUnreadCount() {
        SQLiteDatabase db = open();
        // queryNumEntries returns a long, and the cast narrows it to int.
        return (int) DatabaseUtils.queryNumEntries(db, TABLE, "is_read = ?", new String[]{"0"});
    }

    public long countByMsgId(long msgId) {
        // msg_id is the primary key, so the count is 0 or 1.
        return DatabaseUtils.queryNumEntries(open(), TABLE, "msg_id = ?", new String[]{String.valueOf(msgId)});
    }

    /** The stored message, or null. */
    public MessageInfo findByMsgId(long msgId) {
        List<MessageInfo> found = query("msg_id = ?", String.valueOf(msgId));
        // The selection matches the primary key, so the list holds at most one message.
        return found.isEmpty() ? null : found.get(0);
    }

    /** The stored messages from the user (uid), oldest first. */
    public List<MessageInfo> findByUser(String uid) {
        return query("uid = ?", uid);
    }

    private List<MessageInfo> query(String selection, String arg) {
        List<MessageInfo> found = new ArrayList<>();
        try (Cursor c = open().query(TABLE, new String[]{"msg_id", "uid", "nick_name", "msg", "ts", "type", "act", "is_read"},
                selection, new String[]{arg}, null, null, "ts_long, msg_id")) {
            while (c.moveToNext()) {
                MessageInfo info = new MessageInfo();
                info.msgId = c.getLong(0);
                info.uid = c.getLong(1);
                info.nickName = c.getString(2);
                info.msg = c.getString(3);
                info.ts = c.getString(4);
                info.type = c.getInt(5);
                info.act = c.getString(6);
                // Any nonzero is_read counts as read.
                info.isRead = c.getInt(7) != 0;
                found.add(info);
            }
        }
        return found;
    }

    /** Stores a message row (with its msg_id); false when that id is stored already. */
    public boolean insert(ContentValues values) {
        // With CONFLICT_IGNORE a duplicate msg_id leaves the stored row unchanged, and -1 from an
        // ignored or failed insert becomes false.
        return open().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }
}
