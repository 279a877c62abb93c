/*
 * Tests FavoritesActivity, which shows reading history, bookmarks and favorites, against the
 * shared test Server. setUp empties the stores and the history and read_place tables, then builds
 * a CDWebViewActivity that serves as the page for dispatching links. `open` dispatches an ndaction
 * link from that page and builds FavoritesActivity from the intent the dispatch started. `read`
 * saves a reading place, and `readerOpened` checks that a row tap started TextViewerActivity.
 * Assertions check row counts and texts and the book id and offset the reader receives.
 */
package com.tormelin.favorite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tormelin.BookNoteHelper;
import com.tormelin.R;
import com.tormelin.bookread.text.ReaderTestSupport;
import com.tormelin.bookread.text.ReadingIntents;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.database.DatabaseManager;
import com.tormelin.db.AppDBHelper;
import com.tormelin.favorite.data.BookNoteBean;
import com.tormelin.favorite.data.OnlineFavorite;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;
import com.tormelin.zone.CDWebViewActivity;
import com.tormelin.zone.ndaction.ActionDispatcher;
import com.tormelin.zone.ndaction.ReadOnlineNdAction;
import com.tormelin.zone.novelzone.ChapterDownloadUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** History, bookmarks and favorites, opened by their links, list what the app keeps and open the reader there. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {
    private CDWebViewActivity page;

    @Before
    public void setUp() throws Exception {
        Server.start();
        // The app's database and stores live on from earlier tests: no books read, no notes yet.
        ReaderTestSupport.resetStores();
        DatabaseManager.getHistoryDB().loadAll();
        DatabaseManager.getFavoriteDatabase().loadAll();
        AppDBHelper.getInstance().getWritableDatabase().execSQL("DELETE FROM history");
        AppDBHelper.getInstance().getWritableDatabase().execSQL("DELETE FROM read_place");
        // Each test gets a fresh page, so started-activity intents left by other tests are not
        // read by open.
        page = Robolectric.buildActivity(CDWebViewActivity.class).setup().get();
    }

    private FavoritesActivity open(String link) {
        // Only the link is passed; the dispatch starts FavoritesActivity from the page rather than
        // returning it.
        ActionDispatcher.forActivity(page).dispatch(null, link, null, null);
        // Builds the screen from the page's next started intent; setup runs its lifecycle so the
        // list is filled.
        return Robolectric.buildActivity(FavoritesActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    /** The reading place the reader keeps when a book is left. */
    private static void read(String bookId, String name) {
        OnlineFavorite place = new OnlineFavorite();
        place.bookId = bookId;
        place.path = ChapterDownloadUtil.chapterPath(bookId, 0);
        place.actionUrl = ReadOnlineNdAction.buildReadUrl(bookId, name, 0);
        DatabaseManager.getFavoriteDatabase().save(place);
        // Moving the clock one second per save gives each place a distinct, later time; the last
        // book read becomes the first row.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    private static Intent readerOpened(FavoritesActivity screen) {
        Run.until(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void historyListsTheBooksReadAndATapResumesOne() {
        read("41003", "The Bell Keeper's Map");
        read("41004", "Winter Ferry");
        FavoritesActivity screen = open("ndaction:history()");
        ListView list = screen.findViewById(R.id.list_rows);
        assertEquals(2, list.getCount());
        // Winter Ferry was read last, so it leads at position 0, labelled with its chapter.
        assertEquals("Winter Ferry · Chapter 1", list.getItemAtPosition(0));
        // history_amount=1 limits the history to one row; favorite() lists both saved places.
        assertEquals(1, ((ListView) open("ndaction:gethistory(history_amount=1)").findViewById(R.id.list_rows)).getCount());
        assertEquals(2, ((ListView) open("ndaction:favorite()").findViewById(R.id.list_rows)).getCount());

        // Position 1 is the earlier book, 41003, which the reader must open.
        list.performItemClick(null, 1, 0);
        assertEquals("41003", readerOpened(screen).getStringExtra(ReadingIntents.EXTRA_BOOK_ID));
    }

    @Test
    public void bookmarksListTheNotesAndATapOpensTheReaderAtOne() {
        BookNoteBean note = new BookNoteBean();
        note.text = "ice on the rail";
        // The note starts at offset 12; that value reaches the reader as EXTRA_ACTUAL_OFFSET.
        note.setNoteBeginLocation(12);
        BookNoteHelper.saveNote(new BookChapterInfo(ChapterDownloadUtil.chapterPath("41004", 0), "41004", "Winter Ferry",
                null, 0, "Chapter 1 Ice on the Rail", null), note);
        FavoritesActivity screen = open("ndaction:bookmark()");
        ListView list = screen.findViewById(R.id.list_rows);
        // The row joins "Chapter 1" and the note's text.
        assertEquals("Chapter 1: ice on the rail", list.getItemAtPosition(0));

        list.performItemClick(null, 0, 0);
        Intent reader = readerOpened(screen);
        assertEquals("41004", reader.getStringExtra(ReadingIntents.EXTRA_BOOK_ID));
        assertEquals(12, reader.getIntExtra(ReadingIntents.EXTRA_ACTUAL_OFFSET, 0));
    }

    @Test
    public void anEmptyListSaysSo() {
        // setUp left no saved places, so the empty view shows and the list is hidden.
        FavoritesActivity screen = open("ndaction:favorite()");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.list_empty).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.list_rows).getVisibility());
    }
}
