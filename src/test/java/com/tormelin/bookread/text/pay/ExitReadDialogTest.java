/*
 * Tests the exit-reading card stack against the test server. Each test runs under a fresh session
 * id and restores the old one afterwards, and teardown takes 41002 back off the shelf. open builds
 * the dialog for chapter 1 of book 41001, with a listener that counts cancels, attaches its view
 * and waits for the cards to load. top then idles the looper and reads the book id tagged on the
 * like button, which is how each test tells which card is on top.
 */
package com.tormelin.bookread.text.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.tormelin.BookShelf;
import com.tormelin.bookread.text.ExitReadingPopupWindow;
import com.tormelin.bookread.text.pop.ExitReadDialogNewViewHolder;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.storage.KVFactory;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;
import com.tormelin.zone.CDWebViewActivity;
import com.yuyakaido.android.cardstackview.Direction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The exit-reading cards from 400262: swipe right puts a book on the shelf, left skips it (guide once). */
@RunWith(RobolectricTestRunner.class)
public class ExitReadDialogTest {
    private String session;
    private FragmentActivity host;
    /**
     * Counts onCancel calls, to check the dialog closes exactly once after the last card.
     */
    private int cancelled;

    @Before
    public void setUp() throws Exception {
        Server.start();
        session = NetWriter.getSessionID();
        // Requests in this test carry an id that no other test used. The saved id is restored in
        // tearDown.
        NetWriter.setSessionID("exit-" + System.nanoTime());
        host = Robolectric.buildActivity(CDWebViewActivity.class).setup().get();
    }

    @After
    public void tearDown() throws InterruptedException {
        NetWriter.setSessionID(session);
        ReadingBannerHolderTest.clearShelf("41002");
    }

    private ExitReadDialogNewViewHolder open() {
        BookChapterInfo chapter = new BookChapterInfo(null, "41001", "The Lamp on Salt Street", null, 1, "Chapter 1", null);
        ExitReadDialogNewViewHolder holder = new ExitReadDialogNewViewHolder(host, chapter, new ExitReadingPopupWindow.Listener() {
            @Override
            public void onCancel() {
                cancelled++;
            }

            @Override
            public void onReadBook(ProtocolData.Response_400262_BookInfo book) {
            }
        });
        FrameLayout container = new FrameLayout(host);
        host.setContentView(container);
        container.addView(holder.createView(container));
        // The cards are loaded asynchronously, so this waits until the adapter holds at least one.
        Run.until(() -> holder.getBookAdapter().getItemCount() > 0, 5000);
        return holder;
    }

    private int top(ExitReadDialogNewViewHolder holder) {
        // Idling one second of the main looper lets the swipe animation finish and the buttons be
        // re-tagged. -1 means no tag, as while the guide card is on top.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        // the buttons carry the book on top (none while the guide card is on top)
        Object book = holder.layoutBinding.layoutOptions.btnLike.getTag(com.tormelin.R.id.style_click_wrap_data);
        return book == null ? -1 : ((ProtocolData.Response_400262_BookInfo) book).bookId;
    }

    @Test
    public void swipeRightShelvesLeftSkipsWithGuideOnceAndClosesAfterLast() {
        ExitReadDialogNewViewHolder holder = open();
        // the guide card first (the other four books after it), without the buttons
        assertEquals(5, holder.getBookAdapter().getItemCount());
        assertEquals(-1, top(holder));
        assertEquals(View.GONE, holder.layoutBinding.layoutOptions.optionsContent.getVisibility());
        // Swiping the guide card away brings the first book, 41002, to the top. The like button
        // then shelves 41002 and moves to 41003.
        holder.swipeCard(Direction.Left);
        assertEquals(41002, top(holder));
        holder.layoutBinding.layoutOptions.btnLike.performClick();
        assertEquals(41003, top(holder));
        assertTrue(BookShelf.isInShelf("41002"));
        // A left swipe skips 41003 without shelving it, and after it the guide flag is stored in
        // the default key-value store.
        holder.swipeCard(Direction.Left);
        assertEquals(41004, top(holder));
        assertFalse(BookShelf.isInShelf("41003"));
        assertNotNull(holder.showGuideView());
        assertTrue(KVFactory.getDefault().getBoolean(ExitReadDialogNewViewHolder.GUIDE_LEFT_KEY, false));
        holder.layoutBinding.layoutOptions.btnDislike.performClick();
        assertEquals(41005, top(holder));
        // Disliking 41005, the last card, empties the stack, and the listener's onCancel must run
        // exactly once.
        holder.layoutBinding.layoutOptions.btnDislike.performClick();
        Run.until(() -> cancelled > 0, 3000);
        assertEquals(1, cancelled);
    }

    @Test
    public void guideCardOnlyTheFirstTime() {
        open();
        // The first open is enough for the second holder to leave out the guide card, so only the
        // four books remain.
        assertEquals(4, open().getBookAdapter().getItemCount());
    }
}
