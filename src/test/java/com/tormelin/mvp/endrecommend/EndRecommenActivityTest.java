/*
 * Exercises the end-of-book page, opened by calling the static startEndPage on a plain reader
 * activity. Depending on the book, it starts the page for a result, opens the next volume of a
 * continuing series through a readonline action, or only toasts an error for an unknown book.
 * Setup records privacy consent and runs the privacy-agreed initialisation. It also empties the
 * click-throttle record held in a static field of Utils, because that record outlives a single
 * test. Each press goes through click, which first advances the main looper past the shared click
 * interval so the press is accepted.
 */
package com.tormelin.mvp.endrecommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.BookShelf;
import com.tormelin.R;
import com.tormelin.common.NavigationHelper;
import com.tormelin.storage.KVFactory;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;
import com.tormelin.zone.bookstore.DtoFrameView;
import com.tormelin.zone.ndaction.ActionRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EndRecommenActivityTest {
    private Activity reader;

    @Before
    public void setUp() throws Exception {
        Server.start();
        KVFactory.getDefault().putBoolean("hasAgreePrivacyOnDialog", true);
        ApplicationInit.onPrivacyAgreed((ApplicationInit) RuntimeEnvironment.getApplication());
        reader = Robolectric.buildActivity(Activity.class).setup().get();
        // Click times of an earlier test (another clock) would refuse this test's clicks.
        java.lang.reflect.Field clicks = com.tormelin.mainutil.tutil.Utils.class.getDeclaredField("lastClicks");
        clicks.setAccessible(true);
        ((android.util.SparseArray<?>) clicks.get(null)).clear();
    }

    /**
     * startEndPage answers asynchronously, so the helper waits until an activity-for-result has
     * been recorded and then takes its intent off the queue.
     */
    private Intent endPage(String bookId) {
        EndRecommenActivity.startEndPage(reader, bookId, false, 7);
        Run.until(() -> shadowOf(reader).peekNextStartedActivityForResult() != null, 5000);
        return shadowOf(reader).getNextStartedActivityForResult().intent;
    }

    private static void click(View view) {
        // The screen's buttons share one 1 s click interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performClick();
    }

    @Test
    public void endOfBookShowsRemarkAndBooksToReadNext() {
        Intent intent = endPage("41001");
        assertEquals(EndRecommenActivity.class.getName(), intent.getComponent().getClassName());
        EndRecommenActivity end = Robolectric.buildActivity(EndRecommenActivity.class, intent).setup().get();
        TextView remark = end.findViewById(R.id.ending_desc);
        DtoFrameView frame = end.findViewById(R.id.dto_frame);
        // lastResult is only set once the recommendation reply is bound, so waiting on it keeps
        // the assertions off an empty frame.
        Run.until(() -> frame.lastResult != null, 10000);
        assertEquals("The lamp still burns on Salt Street. Thank you for reading to the end.", remark.getText().toString());
        // The other four store books, in one H7 block.
        assertEquals(4, frame.lastResult.bookList.get(0).books.size());

        click(end.findViewById(R.id.to_store));
        Intent home = shadowOf(end).getNextStartedActivity();
        assertEquals(NavigationHelper.TAB_STORE, home.getStringExtra(NavigationHelper.EXTRA_TAB));
    }

    @Test
    public void changeShowsTheNextH7BookWhichCanBeShelved() {
        EndRecommenActivity end = Robolectric.buildActivity(EndRecommenActivity.class, endPage("41001")).setup().get();
        DtoFrameView frame = end.findViewById(R.id.dto_frame);
        Run.until(() -> frame.lastResult != null, 10000);
        TextView title = end.findViewById(R.id.h7_title);

        // One press of change must move the H7 block on to the next book, whose add-to-shelf
        // button starts visible.
        click(end.findViewById(R.id.change));
        assertEquals("The Bell Keeper's Map", title.getText().toString());
        View addShelf = end.findViewById(R.id.add_shelf);
        assertEquals(View.VISIBLE, addShelf.getVisibility());
        click(addShelf);
        // The button hides once the add has gone through; only then is the shown book, 41003,
        // checked on the shelf.
        Run.until(() -> addShelf.getVisibility() == View.GONE, 5000);
        assertEquals(true, BookShelf.isInShelf("41003"));
    }

    @Test
    public void aSeriesThatGoesOnOpensItsNextVolumeInstead() throws Exception {
        // readOnline.urls collects the readonline action URLs raised inside this block.
        try (ActionRecorder readOnline = new ActionRecorder("readonline")) {
            EndRecommenActivity.startEndPage(reader, "41004", false, 7);
            Run.until(() -> !readOnline.urls.isEmpty(), 5000);
            assertEquals("ndaction:readonline(bookid=41005&chapterindex=0)", readOnline.urls.get(0));
        }
        // When the series goes on, no end page is started for a result.
        assertNull(shadowOf(reader).getNextStartedActivityForResult());
    }

    @Test
    public void anUnknownBookOnlyToastsTheError() {
        EndRecommenActivity.startEndPage(reader, "99999", false, 7);
        Run.until(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        // The server's error text is shown as is, and no end page is started.
        assertEquals("No such book", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reader).getNextStartedActivityForResult());
    }
}
