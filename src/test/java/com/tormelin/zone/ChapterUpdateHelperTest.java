package com.tormelin.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.cdl.CdlInfo;
import com.tormelin.bookshelf.BookShelfItemHelper;
import com.tormelin.database.DatabaseManager;
import com.tormelin.db.AppDBHelper;
import com.tormelin.mainutil.tutil.Utils;
import com.tormelin.storage.KVFactory;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChapterUpdateHelperTest {

    @Test
    public void startPostsHistoryAndShelfBooksAndRecordsTheirUpdates() throws Exception {
        Server.start();
        // A book read (its link names it) and two on the shelf, one of them also in the history
        // (reading the tables first creates them).
        DatabaseManager.getHistoryDB().loadAll();
        BookShelfItemHelper.getBookIdString(null);
        SQLiteDatabase db = AppDBHelper.getInstance().getWritableDatabase();
        db.execSQL("INSERT INTO history (book_id, chapter_url, read_time) VALUES (?, ?, ?)",
                new Object[]{"41001", "http://127.0.0.1/read?bookid=41001&name=Salt%20Street", 1});
        db.execSQL("INSERT OR REPLACE INTO book_shelf (book_id, add_time) VALUES (?, ?), (?, ?)", new Object[]{"41001", 1, "41003", 2});
        final boolean[] notified = new boolean[1];
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notified[0] = intent.getBooleanExtra("updated", false);
            }
        }, new IntentFilter(Utils.ACTION_BOOK_UPDATED));

        KVFactory.getDefault().putBoolean("hasAgreePrivacyOnDialog", true);
        ApplicationInit.onPrivacyAgreed((ApplicationInit) RuntimeEnvironment.getApplication());
        Run.until(() -> AppDBHelper.getCdlInfoDao().find("41003") != null && notified[0], 10000);

        CdlInfo read = AppDBHelper.getCdlInfoDao().find("41001");
        assertEquals("Salt Street", read.bookName);
        assertEquals(3, read.chapterNum);
        assertEquals("Chapter 3 Fog", read.lastChapterName);
        // Updated 5 hours ago: a new update.
        assertTrue(read.isFull);
        CdlInfo shelf = AppDBHelper.getCdlInfoDao().find("41003");
        assertEquals("", shelf.bookName);
        assertEquals(1, shelf.chapterNum);
        assertTrue(shelf.isFull);
        // Not posted: neither read nor on the shelf.
        assertEquals(null, AppDBHelper.getCdlInfoDao().find("41002"));
    }
}
