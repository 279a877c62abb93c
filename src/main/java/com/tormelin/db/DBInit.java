package com.tormelin.db;

import android.content.Context;

import java.io.File;

/**
 * First-start database work: takes over databases an older version left under their old names,
 * then opens the database so its tables exist.
 */
public class DBInit {
    static final String OLD_DB_NAME = "changdu.db";
    static final String OLD_SHELF_DB_NAME = "bookshelf.db";

    /** True when an old database was found and now stands under the current name. */
    public static boolean migrateOldDatabase(Context context) {
        return moveDatabase(context, OLD_DB_NAME);
    }

    /** True when an old shelf database was found and taken over. */
    public static boolean migrateOldShelf(Context context) {
        return moveDatabase(context, OLD_SHELF_DB_NAME);
    }

    private static boolean moveDatabase(Context context, String oldName) {
        File old = context.getDatabasePath(oldName);
        File current = context.getDatabasePath(AppDBHelper.getDatabaseName(context));
        if (!old.exists() || current.exists()) {
            return false;
        }
        current.getParentFile().mkdirs();
        return old.renameTo(current);
    }

    public static void initDatabase(Context context, boolean create) {
        AppDBHelper.init(context);
        if (create) {
            AppDBHelper.getInstance().getWritableDatabase();
        }
    }
}
