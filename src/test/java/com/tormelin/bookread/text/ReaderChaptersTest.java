/*
 * Robolectric tests of books served by the test Server: the chapter list and its result, next,
 * previous and index jumps, turning past the last page into the end page, a new text size reaching
 * a later chapter, reopening a book, and input that cannot be opened. In setUp each test starts
 * the Server and gets a fresh session ID, so purchases made in other sessions do not change which
 * chapters need buying. book() builds the opening intent, and ReaderTestSupport.until advances
 * TextDraw until a condition holds.
 */
package com.tormelin.bookread.text;

import static com.tormelin.bookread.text.ReaderTestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.database.DatabaseManager;
import com.tormelin.db.AppDBHelper;
import com.tormelin.mvp.endrecommend.EndRecommenActivity;
import com.tormelin.setting.SettingContent;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;
import com.tormelin.zone.novelzone.ChapterDownloadUtil;
import com.tormelin.zone.novelzone.ChaptersActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Chapters of a book from the server: the chapter list, jumping, the end page; and opening what is not there. */
@RunWith(RobolectricTestRunner.class)
public class ReaderChaptersTest {
    @After
    public void tearDown() throws Exception {
        ReaderTestSupport.resetStores();
    }


    @Before
    public void setUp() throws Exception {
        Server.start();
        // A user of its own: one an earlier test left signed in may have bought 41002's chapter 2.
        com.tormelin.netprotocol.netreader.NetWriter.setSessionID("chapters-" + System.nanoTime());
    }

    /**
     * The intent carries the book id, the chapter index and the file path that ChapterDownloadUtil
     * gives that chapter.
     */
    private static Intent book(String bookId, int chapterIndex) {
        return new ReadingIntents.ReadingIntentBuilder(RuntimeEnvironment.getApplication()).setBookId(bookId)
                .setChapterIndex(chapterIndex).setAbsolutePath(ChapterDownloadUtil.chapterPath(bookId, chapterIndex)).buildDefaultIntent();
    }

    @Test
    public void chapterListPicksTheChapterToJumpTo() throws Exception {
        TextViewerActivity activity = ReaderTestSupport.open(book("41002", 0), 1).get();
        TextDraw draw = activity.getTextDraw();
        // The menu has to be visible before its navigation toggle is clicked, and the chapters
        // entry only appears after that, so the test waits for it.
        activity.setMenuVisible(true);
        activity.getMenuHelper().getNavigationToggle().performClick();
        ReaderTestSupport.until(draw, () -> activity.findViewById(R.id.reader_chapters) != null, 3000);
        activity.findViewById(R.id.reader_chapters).performClick();
        // The start of ChaptersActivity is only recorded here, so the test builds that activity
        // itself from the same intent.
        Intent chapters = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("41002", chapters.getStringExtra(ReadingIntents.EXTRA_BOOK_ID));
        ChaptersActivity list = Robolectric.buildActivity(ChaptersActivity.class, chapters).setup().get();
        ListView view = list.findViewById(R.id.chapter_list);
        // The list fills in only after the server answers, and for 41002 it holds two chapters.
        Run.until(() -> view.getAdapter().getCount() == 2, 5000);
        assertEquals("Chapter 2 The Key", view.getAdapter().getItem(1));
        // Clicking row 1 sets the list's result, and receiveResult then hands that result back to
        // the reader the way a return from the list would.
        shadowOf(view).performItemClick(1);
        Intent result = shadowOf(list).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(activity).receiveResult(chapters, Activity.RESULT_OK, result);
        ReaderTestSupport.until(draw, () -> page(activity).getChapterInfo().chapterIndex == 1, 5000);
        // Chapter index 1 of 41002 has not been bought by this fresh session, so it needs
        // purchase.
        assertTrue(page(activity).getChapterInfo().needsPurchase());
    }

    @Test
    public void nextAndPreviousChapter() throws Exception {
        TextViewerActivity activity = ReaderTestSupport.open(book("41001", 0), 1).get();
        TextDraw draw = activity.getTextDraw();
        // From chapter 0, next loads index 1 and previous then brings the reader back to index 0.
        activity.findViewById(R.id.reader_next_chapter).performClick();
        ReaderTestSupport.until(draw, () -> page(activity).getChapterInfo().chapterIndex == 1, 5000);
        activity.findViewById(R.id.reader_prev_chapter).performClick();
        ReaderTestSupport.until(draw, () -> page(activity).getChapterInfo().chapterIndex == 0, 5000);
        // Asking for index 9 of 41001 shows the end-of-book toast.
        activity.jumpToChapter(9);
        assertEquals("This is the end of the book.", ShadowToast.getTextOfLatestToast());
    }

    /** Drags on past the book's last page (up in scroll mode, to the left in page mode). */
    private static Intent pastTheEnd(Intent book, int turnMode) throws Exception {
        // The reader first has to reach the tail, otherwise the drag would only move inside the
        // book.
        TextViewerActivity activity = ReaderTestSupport.open(book, turnMode).get();
        TextDraw draw = activity.getTextDraw();
        ReaderTestSupport.until(draw, () -> draw.tailReached, 5000);
        // Turn mode 0 drags up from y 600 to y 100; page mode drags left from 30 px inside the
        // right edge to x 30. Both drags use eight steps.
        if (turnMode == 0) {
            ReaderTestSupport.touch(draw, 160, 600, 160, 100, 8);
        } else {
            ReaderTestSupport.touch(draw, draw.getWidth() - 30, 300, 30, 300, 8);
        }
        ReaderTestSupport.frames(draw, 300);
        // Past a chapter not charged the end page opens once the server answered (145).
        if (!page(activity).getChapterInfo().needsPurchase()) {
            ReaderTestSupport.until(draw, () -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        }
        // getNextStartedActivity returns the started intent and removes it, or returns null if
        // nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void turningPastTheLastPageOpensTheEndPage() throws Exception {
        // A charged last chapter not bought keeps its pay panel.
        assertNull(pastTheEnd(book("41002", 1), 0));
        // TextDraw reports the tail: a page turn by message -6, a scroll by -5.
        assertEquals(EndRecommenActivity.class.getName(), pastTheEnd(book("41005", 0), 1).getComponent().getClassName());
        // Turning past the end in page mode also shows the end-of-book toast.
        assertEquals("This is the end of the book.", ShadowToast.getTextOfLatestToast());
        // Book 41003 reaches the end page the same way through a scroll in scroll mode.
        assertEquals(EndRecommenActivity.class.getName(), pastTheEnd(book("41003", 0), 0).getComponent().getClassName());
    }

    @Test
    public void aNewTextSizeReachesTheNextChapter() throws Exception {
        ActivityController<TextViewerActivity> reader = ReaderTestSupport.open(book("41001", 0), 1);
        TextViewerActivity activity = reader.get();
        TextDraw draw = activity.getTextDraw();
        // Chapter 1 is laid out at the old size before the size changes, so the later check shows
        // that the chapter is not displayed with that earlier layout.
        ReaderTestSupport.until(draw, () -> activity.getViewModel().getChapter(1) != null && activity.getViewModel().getChapter(1).layout != null, 5000);
        SettingContent.getInstance().setTextSize(30);
        // The pause and resume are what bring the new text size into the running reader.
        reader.pause().resume();
        activity.findViewById(R.id.reader_next_chapter).performClick();
        ReaderTestSupport.until(draw, () -> page(activity).getChapterInfo().chapterIndex == 1, 5000);
        // At size 30, the line height of the last paragraph equals 30.
        assertEquals(30f, page(activity).getParagraphs().getLast().lineHeight, 0f);
        // The pause kept the book's place and history in the database other tests share.
        Run.until(() -> !DatabaseManager.getHistoryDB().loadAll().isEmpty(), 5000);
        // Both tables are emptied so that later tests do not find this book's history or reading
        // place.
        AppDBHelper.getInstance().getWritableDatabase().execSQL("DELETE FROM history");
        AppDBHelper.getInstance().getWritableDatabase().execSQL("DELETE FROM read_place");
    }

    @Test
    public void aBookOpenedAgainShowsItsChapterName() throws Exception {
        // The first open stores the book's state, and the second open of the same book is the one
        // checked.
        ReaderTestSupport.open(book("41004", 0), 1);
        TextViewerActivity again = ReaderTestSupport.open(book("41004", 0), 1).get();
        ReaderTestSupport.frames(again.getTextDraw(), 100);
        // The chapter name is both the first paragraph of the page and part of the title bar.
        assertEquals("Chapter 1 Ice on the Rail", page(again).getParagraphs().getFirst().getText().toString());
        assertTrue(((TextView) again.findViewById(R.id.reader_title)).getText().toString().contains("Chapter 1 Ice on the Rail"));
    }

    @Test
    public void atALargeSizeScrollingReachesTheTail() throws Exception {
        // At 96 px the gap after the last line would make the book's one page taller than the view.
        SettingContent.getInstance().setTextSize(96);
        // A two-unit local book opened in scroll mode.
        TextViewerActivity activity = ReaderTestSupport.open(ReaderTestSupport.localIntent(ReaderTestSupport.localBook(2)), 0).get();
        // One drag of 300 px up is enough to pass the tail at this size.
        ReaderTestSupport.touch(activity.getTextDraw(), 160, 400, 160, 100, 8);
        ReaderTestSupport.frames(activity.getTextDraw(), 300);
        assertEquals("This is the end of the book.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whatCannotBeOpenedIsSaid() throws Exception {
        // none.txt is never written, so opening it fails with the toast and leaves no page.
        Intent missing = ReaderTestSupport.localIntent(new File(RuntimeEnvironment.getApplication().getFilesDir(), "none.txt"));
        TextViewerActivity activity = Robolectric.buildActivity(TextViewerActivity.class, missing).setup().get();
        Run.until(() -> "The book could not be opened.".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertNull(page(activity));

        // An intent with a book id but no path cannot be parsed, so parseChapterInfo gives null
        // and the activity finishes during setup.
        Intent noPath = new ReadingIntents.ReadingIntentBuilder(RuntimeEnvironment.getApplication()).setBookId("41001").buildDefaultIntent();
        assertNull(ReadingIntents.parseChapterInfo(noPath, null));
        assertTrue(Robolectric.buildActivity(TextViewerActivity.class, noPath).setup().get().isFinishing());
    }
}
