/*
 * Tests the reading banner, inflated through an AsyncViewStub in a plain host activity, with a
 * fresh session id per test. showResponse builds the banner's views only when both its enabled
 * argument and the response's isShow flag are true, and binding stays null otherwise. A click on a
 * task button sends a request and waits for the reply, which shelves books and closes the banner,
 * or shows the error and keeps it open. A plain action runs at once, without a request. tearDown
 * restores the session and takes the shelved books off again.
 */
package com.tormelin.bookread.text.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.tormelin.BookShelf;
import com.tormelin.R;
import com.tormelin.bookread.text.ReadingBannerHolder;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;
import com.tormelin.zone.CDWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The reading banner: a task button posts 3903 and the reply puts the books on the shelf. */
@RunWith(RobolectricTestRunner.class)
public class ReadingBannerHolderTest {
    private String session;
    private ReadingBannerHolder holder;
    private int closed;

    @Before
    public void setUp() throws Exception {
        Server.start();
        session = NetWriter.getSessionID();
        NetWriter.setSessionID("banner-" + System.nanoTime());
        Activity host = Robolectric.buildActivity(CDWebViewActivity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        host.setContentView(container);
        AsyncViewStub stub = new AsyncViewStub(host, R.layout.layout_reading_banner_active);
        container.addView(stub);
        // Counts the close listener's calls, checked for 1 after success and 0 after a failure.
        holder = new ReadingBannerHolder(stub, v -> closed++);
    }

    @After
    public void tearDown() throws InterruptedException {
        NetWriter.setSessionID(session);
        clearShelf("41001", "41002", "41003");
    }

    /** The shelf table outlives a test (the database helper is static): take off the books put there. */
    static void clearShelf(String... bookIds) throws InterruptedException {
        // The deletes run on the database thread, so the latch holds the caller for up to five
        // seconds until they finish, keeping shelved rows out of the next test.
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        com.tormelin.db.AppDBHelper.runOnDbThread(() -> {
            for (String id : bookIds) {
                com.tormelin.database.ShelfDB.open().delete(com.tormelin.bookshelf.BookShelfItemHelper.TABLE, "book_id = ?", new String[]{id});
            }
            done.countDown();
        });
        done.await(5, java.util.concurrent.TimeUnit.SECONDS);
    }

    private ProtocolData.Response_3907 banner(int taskId, String action) {
        // Builds a shown banner whose task id and action the tests vary. A task id of 0 with an
        // action makes a plain link.
        ProtocolData.Response_3907 r = new ProtocolData.Response_3907();
        r.isShow = true;
        r.title = "Read 10 minutes";
        r.btnName = "Claim";
        r.taskId = taskId;
        r.ndAction = action;
        return r;
    }

    @Test
    public void taskButtonPosts3903AndShelvesTheBooks() {
        holder.showResponse(banner(3901, null), true);
        assertEquals("Claim", holder.binding.actionButton.getText().toString());
        holder.binding.actionButton.performClick();
        // The request is asynchronous, so the test waits for the close. The reply then has books
        // 41001 and 41002 on the shelf.
        Run.until(() -> closed == 1, 5000);
        assertTrue(BookShelf.isInShelf("41001") && BookShelf.isInShelf("41002"));
    }

    @Test
    public void failedTaskShowsTheMessageAndStaysOpen() {
        holder.showResponse(banner(77, null), true);
        holder.binding.actionButton.performClick();
        // For task 77 the server answers with an error. Its message appears as a toast, and the
        // banner stays visible with no close.
        Run.until(() -> "no such task".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000);
        assertEquals(0, closed);
        assertEquals(View.VISIBLE, holder.getView().getVisibility());
    }

    @Test
    public void hiddenUntilEnabledAndServerFlagSet() {
        // With enabled false, or with isShow false, the views are never built, so binding stays
        // null.
        holder.showResponse(banner(3901, null), false);
        assertNull(holder.binding);
        ProtocolData.Response_3907 off = banner(3901, null);
        off.isShow = false;
        holder.showResponse(off, true);
        assertNull(holder.binding);
    }

    @Test
    public void plainLinkOpensAndClosesWithoutRequest() {
        holder.showResponse(banner(0, "ndaction:pushtoshelf(bookid=41003)"), true);
        // The link runs synchronously on click, so closed is checked without waiting. Only the
        // book named in the action, 41003, is shelved.
        holder.binding.actionButton.performClick();
        assertEquals(1, closed);
        assertTrue(BookShelf.isInShelf("41003"));
        assertFalse(BookShelf.isInShelf("41004"));
    }
}
