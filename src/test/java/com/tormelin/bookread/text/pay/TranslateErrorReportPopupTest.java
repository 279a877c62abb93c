/*
 * Checks the translation error report popup against the local test Server. The popup helper writes
 * a two-line chapter file and wraps it in a ReadController built with index 1. It offers a single
 * error type, and the popup's text view is expected to show the file's second line. Submitting
 * does nothing until a type is picked. An accepted report closes the popup with the book_report_1
 * toast, while a refused one keeps it open and toasts the server's message.
 */
package com.tormelin.bookread.text.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.bookread.text.TranslateErrorReportPopup;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.ReadController;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;
import com.tormelin.zone.CDWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** The translation error report: one error type and an optional comment, posted as 8101. */
@RunWith(RobolectricTestRunner.class)
public class TranslateErrorReportPopupTest {
    /**
     * Built in setUp after the server has started.
     */
    private BaseActivity host;

    @Before
    public void setUp() throws Exception {
        Server.start();
        host = Robolectric.buildActivity(CDWebViewActivity.class).setup().get();
    }

    private TranslateErrorReportPopup popup(String bookId) throws Exception {
        File text = new File(RuntimeEnvironment.getApplication().getFilesDir(), "chapter.txt");
        // The second line holds the error the popup quotes. Each call rewrites the same file, so
        // both tests see identical content.
        Files.write(text.toPath(), "First line.\nThe lamp were lit.\n".getBytes(StandardCharsets.UTF_8));
        BookChapterInfo chapter = new BookChapterInfo(text.getPath(), bookId, "", "", 0, "", "");
        chapter.setChapterId("1");
        // Only this type is offered, so the first child of error_types is the one with id 3.
        ProtocolData.ErrorType wrong = new ProtocolData.ErrorType();
        wrong.id = 3;
        wrong.name = "Grammar";
        TranslateErrorReportPopup popup = new TranslateErrorReportPopup(host, new ReadController(chapter, 1), Arrays.asList(wrong), null);
        popup.show();
        return popup;
    }

    private static void pickFirstType(TranslateErrorReportPopup popup) {
        RecyclerView types = popup.getContentView().findViewById(R.id.error_types);
        // The list is measured and laid out by hand and the looper drained; only then does the
        // RecyclerView have a child to click.
        types.measure(0, 0);
        types.layout(0, 0, 1000, 1000);
        ShadowLooper.idleMainLooper();
        types.getChildAt(0).performClick();
    }

    @Test
    public void reportWithAnEmptyCommentIsSentAndCloses() throws Exception {
        TranslateErrorReportPopup popup = popup("41001");
        assertEquals("The lamp were lit.", ((TextView) popup.getContentView().findViewById(R.id.text)).getText().toString());
        // No type chosen: submit does nothing.
        popup.getContentView().findViewById(R.id.submit).performClick();
        assertTrue(popup.isShowing());
        pickFirstType(popup);
        popup.getContentView().findViewById(R.id.submit).performClick();
        Run.until(() -> !popup.isShowing(), 5000);
        assertEquals(host.getString(R.string.book_report_1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedReportStaysOpenWithTheServersMessage() throws Exception {
        // The server refuses book 99999 and answers with "no such book 99999".
        TranslateErrorReportPopup popup = popup("99999");
        pickFirstType(popup);
        popup.getContentView().findViewById(R.id.submit).performClick();
        // The toast appears only after the server replies, so the test waits for any toast before
        // checking its text.
        Run.until(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("no such book 99999", ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());
        // The refusal leaves both the popup and its host activity open.
        assertFalse(host.isFinishing());
    }
}
