/*
 * Follows readonline links for books the test server serves, from dispatch to TextViewerActivity.
 * setUp marks the privacy dialog as agreed and runs onPrivacyAgreed before building the screen
 * that dispatches. Chapters are fetched in the background, so each test polls with Run.until for
 * the started reader, a dialog or a toast, and then for the screen to stop waiting. The reader
 * intents carry the book id, the chapter index and the saved chapter file's path. Readers built
 * from these intents are kept in readers so that tearDown can destroy them.
 */
package com.tormelin.zone.ndaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.text.ReadingIntents;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.common.LastReadHelper;
import com.tormelin.database.DatabaseManager;
import com.tormelin.favorite.data.OnlineFavorite;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.storage.KVFactory;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;
import com.tormelin.zone.CDWebViewActivity;
import com.tormelin.zone.novelzone.ChapterDownloadUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.nio.file.Files;

/** readonline links (as the store's data has them) run through the dispatcher and open the reader. */
@RunWith(RobolectricTestRunner.class)
public class ReadOnlineNdActionTest {
    private BaseActivity activity;
    /** The readers opened here: one left open would hear a later test's refresh (a reward's) and reload its chapter then. */
    private final List<ActivityController<TextViewerActivity>> readers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Server.start();
        KVFactory.getDefault().putBoolean("hasAgreePrivacyOnDialog", true);
        ApplicationInit.onPrivacyAgreed((ApplicationInit) RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(CDWebViewActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        for (ActivityController<TextViewerActivity> reader : readers) {
            reader.destroy();
        }
    }

    private Intent readerStarted() {
        // peekNextStartedActivity leaves the intent in place, so the wait does not consume it; the
        // following get removes it.
        Run.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void freeChapterIsFetchedAndOpensInTheReader() throws Exception {
        assertEquals(0, ActionDispatcher.forActivity(activity).dispatch(null, "ndaction:readonline(bookid=41003&chapterindex=0)", null, null));
        Intent intent = readerStarted();
        assertEquals("41003", intent.getStringExtra(ReadingIntents.EXTRA_BOOK_ID));
        assertEquals(0, intent.getIntExtra(ReadingIntents.EXTRA_CHAPTER_INDEX, -1));
        File chapter = new File(intent.getStringExtra(ReadingIntents.EXTRA_ABSOLUTE_PATH));
        // The saved file is non-empty and contains no resultState, so what was stored is not the
        // reply with that field.
        assertFalse(new String(Files.readAllBytes(chapter.toPath()), "UTF-8").contains("resultState"));
        assertTrue(chapter.length() > 0);
        Run.until(() -> !activity.isWaiting(), 10000);
        // the reader opens that book and chapter from the intent
        readers.add(Robolectric.buildActivity(TextViewerActivity.class, intent).setup());
        TextViewerActivity reader = readers.get(0).get();
        // The reader loads its chapter after setup, so its current chapter is polled until it
        // appears.
        Run.until(() -> reader.getTextDraw().getCurrentChapterInfo() != null, 10000);
        assertEquals("41003", reader.getTextDraw().getCurrentChapterInfo().bookId);
    }

    @Test
    public void chargedChapterAsksToBuyAndDecliningOpensNothing() {
        // Chapter 1 of book 41002 is charged, so a buy dialog appears instead of the reader.
        ActionDispatcher.forActivity(activity).dispatch(null, "ndaction:readonline(bookid=41002&chapterindex=1)", null, null);
        Run.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining starts no screen and leaves no file at the chapter's path, so nothing was
        // saved.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Run.until(() -> !activity.isWaiting(), 10000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new File(ChapterDownloadUtil.chapterPath("41002", 1)).exists());
    }

    @Test
    public void aChapterThatCannotBeLoadedIsSaid() {
        // Book 49999 cannot be loaded; the failure shows as this exact toast text, and nothing is
        // started.
        ActionDispatcher.forActivity(activity).dispatch(null, "ndaction:readonline(bookid=49999&chapterindex=0)", null, null);
        Run.until(() -> "The chapter could not be loaded.".equals(ShadowToast.getTextOfLatestToast()), 10000);
        Run.until(() -> !activity.isWaiting(), 10000);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theReadingPlaceIsSavedAndReadAgain() throws Exception {
        // The reader is opened here straight from ReadingIntentBuilder, not through a link, using
        // the path chapterPath gives for book 41004, chapter 0.
        Intent open = new ReadingIntents.ReadingIntentBuilder(RuntimeEnvironment.getApplication()).setBookId("41004")
                .setChapterIndex(0).setAbsolutePath(ChapterDownloadUtil.chapterPath("41004", 0)).buildDefaultIntent();
        ActivityController<TextViewerActivity> reader = Robolectric.buildActivity(TextViewerActivity.class, open).setup();
        readers.add(reader);
        Run.until(() -> reader.get().getTextDraw().getCurrentPage(false) != null, 10000);
        // Pausing the reader saves the last-read link; last is passed as the assertion message, so
        // a failure shows what was saved.
        reader.pause();
        String last = KVFactory.getDefault().getString(LastReadHelper.KEY_LAST_READ, null);
        assertTrue(last, last.startsWith("ndaction:readonline(bookid=41004"));
        // The place is saved off the main thread, its history row after it.
        Run.until(() -> DatabaseManager.getFavoriteDatabase().queryOnlineFavorite("41004", null, 0) != null
                && !DatabaseManager.getHistoryDB().loadAll().isEmpty(), 5000);
        // The saved place holds chapter 0, and the history's first row is book 41004.
        OnlineFavorite place = DatabaseManager.getFavoriteDatabase().queryOnlineFavorite("41004", null, 0);
        assertEquals(0, place.chapterIndex);
        assertEquals("41004", DatabaseManager.getHistoryDB().loadAll().get(0).bookID);
        // the last-read link and a link without a chapter resume there
        assertTrue(new LastReadHelper(activity, null).openLastRead(true));
        // openLastRead(true) returned true and started the reader again at chapter 0.
        Intent resumed = readerStarted();
        assertEquals(0, resumed.getIntExtra(ReadingIntents.EXTRA_CHAPTER_INDEX, -1));
        // Without chapterindex, the link resumes from the saved place: the intent uses the place's
        // path and carries EXTRA_PRIMEVAL_URL.
        ActionDispatcher.forActivity(activity).dispatch(null, "ndaction:readonline(bookid=41004)", null, null);
        resumed = readerStarted();
        assertEquals(place.path, resumed.getStringExtra(ReadingIntents.EXTRA_ABSOLUTE_PATH));
        assertNotNull(resumed.getStringExtra(ReadingIntents.EXTRA_PRIMEVAL_URL));
    }

    @Test
    public void aPageSmallerThanTheServersHoldsItsOwnChapters() {
        // Asked directly through ChapterApi for book 41001 with the arguments 2 and 1, the list
        // has a single chapter, and its index is 1.
        com.tormelin.zone.novelzone.ROBookChapter[] page =
                new com.tormelin.zone.novelzone.ChapterApi().getChapterList("41001", null, null, 2, 1, false, null, null);
        assertEquals(1, page.length);
        assertEquals(1, page[0].chapterIndex);
    }
}
