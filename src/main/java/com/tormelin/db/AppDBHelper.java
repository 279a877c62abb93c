/*
 * Keeps one process-wide SQLiteOpenHelper for tormelin.db, plus a single worker thread for
 * database tasks. init must run before getInstance, getCdlInfoDao or getDbInfo give a usable
 * result; until then getInstance returns null. onCreate and onUpgrade do no schema work, so tables
 * are created by the DAOs when they are built.
 */
package com.tormelin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's database, opened lazily; its work runs on one database thread.
 */
public class AppDBHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "tormelin.db";
    public static final int DB_VERSION = 1;

    private static AppDBHelper instance;
    /**
     * A single-thread executor runs submitted tasks one at a time in submission order, so tasks
     * posted through runOnDbThread never overlap.
     */
    private static final ExecutorService dbThread = Executors.newSingleThreadExecutor();

    private AppDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            // The application context is preferred, so the helper lives as long as the process
            // rather than the caller's component. Repeat calls keep the first instance.
            instance = new AppDBHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
    }

    public static synchronized AppDBHelper getInstance() {
        return instance;
    }

    public static String getDatabaseName(Context context) {
        return DB_NAME;
    }

    public static void runOnDbThread(Runnable r) {
        dbThread.execute(r);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The books' chapter update rows. */
    public static com.tormelin.db.dao.CdlInfoDao getCdlInfoDao() {
        // Each call builds a new DAO over the writable database, and that DAO runs its CREATE
        // TABLE IF NOT EXISTS again.
        return new com.tormelin.db.dao.CdlInfoDao(getInstance().getWritableDatabase());
    }

    /** The messages table. */
    public static com.tormelin.database.MessageDB getMessageDao() {
        return com.tormelin.database.DatabaseManager.getMessageDB();
    }

    /** True once init has run. */
    public static boolean isAvailable() {
        return getInstance() != null;
    }

    /** The named database file: whether it exists, its size and the schema version (error reports). */
    public static String getDbInfo(String dbName) {
        java.io.File file = com.tormelin.ApplicationInit.appContext.getDatabasePath(dbName);
        return "name=" + dbName + " exists=" + file.exists() + " size=" + file.length() + " version=" + DB_VERSION
                + " open=" + isAvailable();
    }
}
