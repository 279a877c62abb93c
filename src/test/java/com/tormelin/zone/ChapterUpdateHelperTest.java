/*
 * Robolectric tests of chapter update checking against the local server. The first test seeds the
 * history and book_shelf tables, then runs the post-privacy init. It waits for CdlInfo records and
 * an ACTION_BOOK_UPDATED broadcast whose updated extra is true. The second test stores a favorite
 * with a read link and calls ChapterUpdateHelper.checkUpdates directly. It then dispatches
 * bookaddupdate to open ChapterAddMoreActivity with the new chapters, and follows a tap through a
 * confirmation dialog to the reader at the chosen chapter index.
 */
package com.tormelin.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookread.cdl.CdlInfo;
import com.tormelin.bookread.text.ReadingIntents;
import com.tormelin.bookshelf.BookShelfItemHelper;
import com.tormelin.database.DatabaseManager;
import com.tormelin.db.AppDBHelper;
import com.tormelin.favorite.data.OnlineFavorite;
import com.tormelin.mainutil.tutil.Utils;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.storage.KVFactory;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;
import com.tormelin.zone.ndaction.ActionDispatcher;
import com.tormelin.zone.ndaction.ReadOnlineNdAction;
import com.tormelin.zone.personal.ChapterAddMoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
        // The link's name parameter decodes %20 to a space, which gives the bookName "Salt Street"
        // checked below.
        db.execSQL("INSERT INTO history (book_id, chapter_url, read_time) VALUES (?, ?, ?)",
                new Object[]{"41001", "http://127.0.0.1/read?bookid=41001&name=Salt%20Street", 1});
        // 41001 ends up in both tables and 41003 only on the shelf, while 41002 is in neither.
        db.execSQL("INSERT OR REPLACE INTO book_shelf (book_id, add_time) VALUES (?, ?), (?, ?)", new Object[]{"41001", 1, "41003", 2});
        // A one-element array lets the anonymous receiver write the result; it holds the latest
        // broadcast's updated extra, or false if the extra is missing.
        final boolean[] notified = new boolean[1];
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notified[0] = intent.getBooleanExtra("updated", false);
            }
        }, new IntentFilter(Utils.ACTION_BOOK_UPDATED));

        KVFactory.getDefault().putBoolean("hasAgreePrivacyOnDialog", true);
        ApplicationInit.onPrivacyAgreed((ApplicationInit) RuntimeEnvironment.getApplication());
        // Waits for both the shelf book's record and a broadcast with updated true, so the
        // assertions read finished work.
        Run.until(() -> AppDBHelper.getCdlInfoDao().find("41003") != null && notified[0], 10000);

        CdlInfo read = AppDBHelper.getCdlInfoDao().find("41001");
        assertEquals("Salt Street", read.bookName);
        assertEquals(3, read.chapterNum);
        assertEquals("Chapter 3 Fog", read.lastChapterName);
        // Updated 5 hours ago: a new update.
        assertTrue(read.isFull);
        CdlInfo shelf = AppDBHelper.getCdlInfoDao().find("41003");
        // The shelf-only book has no link to name it, so its stored name is empty.
        assertEquals("", shelf.bookName);
        assertEquals(1, shelf.chapterNum);
        assertTrue(shelf.isFull);
        // Not posted: neither read nor on the shelf.
        assertEquals(null, AppDBHelper.getCdlInfoDao().find("41002"));
    }

    @Test
    public void theNewChaptersOfABookReadOpenInTheReader() throws Exception {
        Server.start();
        // System.nanoTime gives a session name that no earlier run shares.
        NetWriter.setSessionID("updates-" + System.nanoTime());
        // Chapter 1 of 41001 read: the update check finds chapters 2 and 3 after it.
        OnlineFavorite place = new OnlineFavorite();
        place.bookId = "41001";
        // Index 0 is chapter 1, so the check reports the chapters after it.
        place.actionUrl = ReadOnlineNdAction.buildReadUrl("41001", "The Lamp on Salt Street", 0);
        DatabaseManager.getFavoriteDatabase().save(place);
        new ChapterUpdateHelper().checkUpdates(false, null);
        // The book is named from its read link (an nd action).
        Run.until(() -> AppDBHelper.getCdlInfoDao().find("41001") != null
                && "The Lamp on Salt Street".equals(AppDBHelper.getCdlInfoDao().find("41001").bookName), 10000);

        CDWebViewActivity page = Robolectric.buildActivity(CDWebViewActivity.class).setup().get();
        // Dispatching bookaddupdate from a web page activity starts ChapterAddMoreActivity, whose
        // intent is taken from the recorded started activities.
        ActionDispatcher.forActivity(page).dispatch(null, "ndaction:bookaddupdate(bookId=41001)", null, null);
        ChapterAddMoreActivity screen = Robolectric.buildActivity(ChapterAddMoreActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.list_rows);
        assertEquals(2, list.getCount());
        assertEquals("Chapter 2", list.getItemAtPosition(0));
        assertEquals("Chapter 3 Fog", list.getItemAtPosition(1));
        // a tapped chapter opens in the reader (a charged one once bought with the user's coins)
        list.performItemClick(null, 0, 0);
        Run.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Run.until(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000);
        // Chapter 2 arrives as index 1, and the default of -1 would show that the extra is
        // missing.
        assertEquals(1, shadowOf(screen).getNextStartedActivity().getIntExtra(ReadingIntents.EXTRA_CHAPTER_INDEX, -1));
    }
}
