/*
 * Robolectric tests of the recommendation sheet. It is shown with a fixed one-book response,
 * parsed by fastjson into ProtocolData.Response151. setUp starts the server and marks the privacy
 * terms as agreed before running the app's after-agreement start. show() builds the sheet and
 * polls for its fragment tag, returning null if the tag never appears. The tests read the book's
 * texts and chapter, use the read and change buttons, and check which host activities accept the
 * sheet.
 */
package com.tormelin.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.analytics.TrackElement;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.storage.KVFactory;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;
import com.tormelin.zone.BookStoreActivity;
import com.tormelin.zone.ndaction.ActionRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecommendDialogTest {
    /**
     * One book, 41002, whose startReadingHref is the readonline action that the read test expects
     * to be dispatched unchanged.
     */
    private static final String ONE_BOOK = "{\"popTitle\":\"Read next\",\"style\":\"H11\",\"sensorsData\":\"{}\",\"bookInfo\":{"
            + "\"books\":[{\"bookId\":41002,\"title\":\"Orchard Clock\",\"chapterUrl\":\"books/41001.txt\","
            + "\"startReadingHref\":\"ndaction:readonline(bookid=41002&chapterindex=1)\"}],\"changeInfo\":{\"currentIndx\":1}}}";

    @Before
    public void setUp() throws Exception {
        Server.start();
        // The flag is stored before onPrivacyAgreed runs, so the app starts as it would after a
        // user agreed.
        KVFactory.getDefault().putBoolean("hasAgreePrivacyOnDialog", true);
        ApplicationInit.onPrivacyAgreed((ApplicationInit) RuntimeEnvironment.getApplication());
    }

    private static RecommendDialog show(AppCompatActivity activity, long waitMillis) {
        RecommendDialog.Companion.show(activity, JSON.parseObject(ONE_BOOK, ProtocolData.Response151.class), "41001", "3",
                TrackElement.RECOMMEND_DIALOG);
        // The sheet is built off the main thread.
        long end = System.currentTimeMillis() + waitMillis;
        // The sheet is added from a background thread. Each pass advances the main looper by 50 ms
        // and yields so that work can post, and the loop stops at the tag or at the deadline.
        while (activity.getSupportFragmentManager().findFragmentByTag(RecommendDialog.TAG) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.yield();
        }
        // A null return means no sheet was added within waitMillis; the last test expects exactly
        // that.
        return (RecommendDialog) activity.getSupportFragmentManager().findFragmentByTag(RecommendDialog.TAG);
    }

    @Test
    public void sheetOverTheShelfReadsTheBook() throws Exception {
        BookShelfActivity activity = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
        RecommendDialog sheet = show(activity, 10000);
        Run.until(() -> sheet.getDialog() != null && sheet.getDialog().isShowing(), 5000);
        Dialog dialog = sheet.getDialog();
        assertEquals("Read next", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Orchard Clock", ((TextView) dialog.findViewById(R.id.single_name)).getText().toString());
        // The book's first chapter comes from the server.
        TextView content = dialog.findViewById(R.id.tx_content);
        // The chapter text is fetched from the server, so this waits up to 10000 ms.
        Run.until(() -> content.getText().toString().contains("Ada climbed the iron ladder"), 10000);

        // The recorder captures dispatched readonline actions, and try-with-resources closes it
        // once the check is done.
        try (ActionRecorder readOnline = new ActionRecorder("readonline")) {
            dialog.findViewById(R.id.btn_read).performClick();
            Run.until(() -> !readOnline.urls.isEmpty(), 5000);
            assertEquals("ndaction:readonline(bookid=41002&chapterindex=1)", readOnline.urls.get(0));
        }
        // After the read button, the sheet's fragment is removed from the shelf.
        Run.until(() -> activity.getSupportFragmentManager().findFragmentByTag(RecommendDialog.TAG) == null, 5000);
    }

    @Test
    public void changeShowsTheServersNextBook() {
        BookShelfActivity activity = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
        RecommendDialog sheet = show(activity, 10000);
        Run.until(() -> sheet.getDialog() != null && sheet.getDialog().isShowing(), 5000);
        TextView name = sheet.getDialog().findViewById(R.id.single_name);
        // tv_change asks the server for another book; the test waits until the name differs from
        // the first book's.
        sheet.getDialog().findViewById(R.id.tv_change).performClick();
        Run.until(() -> !"Orchard Clock".equals(name.getText().toString()), 10000);
        assertEquals("The Bell Keeper's Map", name.getText().toString());
    }

    @Test
    public void sheetOpensOverTheStore() {
        BookStoreActivity activity = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        assertNotNull(show(activity, 10000));
    }

    @Test
    public void sheetIsNotShownOverOtherScreens() {
        FileBrowser activity = Robolectric.buildActivity(FileBrowser.class).setup().get();
        // A 1000 ms wait is enough here because no sheet is expected, and a longer wait would only
        // slow the test.
        assertNull(show(activity, 1000));
    }
}
