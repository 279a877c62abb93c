/*
 * Robolectric tests that start the reader's auto-scroll through TextViewerActivity and then read
 * TextDraw's scrollOffset and turn state. ReaderTestSupport helpers advance drawing frames until a
 * condition holds or a time limit runs out. Each test writes its speed and scroll type to
 * SettingContent before the reader opens. tearDown resets the shared stores so that one test's
 * settings and book do not carry into the next.
 */
package com.tormelin.bookread.text;

import static com.tormelin.bookread.text.ReaderTestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;

import com.tormelin.R;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.setting.SettingContent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Auto-scroll (TextDrawScrollHelper): pixel scrolling in scroll mode, the roll in page mode. */
@RunWith(RobolectricTestRunner.class)
public class ReaderAutoScrollTest {
    @After
    public void tearDown() throws Exception {
        ReaderTestSupport.resetStores();
    }


    @Test
    public void scrollModeScrollsByItselfChangesSpeedAndExits() throws Exception {
        // Type 0 with the second argument of open set to 0 gives the pixel scroll in scroll mode.
        SettingContent.getInstance().setScrollType(0);
        SettingContent.getInstance().setScrollSpeed(100);
        TextViewerActivity activity = ReaderTestSupport.open(ReaderTestSupport.localIntent(ReaderTestSupport.localBook(60)), 0).get();
        TextDraw draw = activity.getTextDraw();
        activity.startAutoScroll();
        // A negative scrollOffset means the text has moved up, so dropping below -6 shows the text
        // moving without any touch.
        ReaderTestSupport.until(draw, () -> draw.scrollOffset < -6, 8000);
        assertTrue(activity.isAutoScrolling());
        View panel = activity.findViewById(R.id.rolling_speed);
        assertEquals(View.VISIBLE, ((View) panel.getParent()).getVisibility());
        ((SeekBar) panel).setProgress(20);
        assertEquals(20, SettingContent.getInstance().getScrollSpeed());
        assertEquals(20f, draw.rollSpeed, 0f);
        activity.findViewById(R.id.rolling_exit).performClick();
        // These frames let any step already under way finish, so that the offset sampled next is
        // the resting one.
        ReaderTestSupport.frames(draw, 200);
        assertFalse(activity.isAutoScrolling());
        float stopped = draw.scrollOffset;
        // A real sleep followed by more frames would show up any timer that keeps scrolling; with
        // a tolerance of 0, even a fraction of a pixel of drift fails the test.
        Thread.sleep(500);
        ReaderTestSupport.frames(draw, 200);
        assertEquals(stopped, draw.scrollOffset, 0f);
    }

    @Test
    public void lineAndPageTypesMoveTheText() throws Exception {
        SettingContent.getInstance().setScrollSpeed(100);
        TextViewerActivity activity = ReaderTestSupport.open(ReaderTestSupport.localIntent(ReaderTestSupport.localBook(60)), 0).get();
        TextDraw draw = activity.getTextDraw();
        // Type 1 and then type 2 each start from wherever the previous run stopped, wait for a
        // further 15 px drop and exit, so the offsets add up over both runs.
        for (int type = 1; type <= 2; type++) {
            SettingContent.getInstance().setScrollType(type);
            float before = draw.scrollOffset;
            activity.startAutoScroll();
            ReaderTestSupport.until(draw, () -> draw.scrollOffset < before - 15, 8000);
            activity.findViewById(R.id.rolling_exit).performClick();
            ReaderTestSupport.frames(draw, 500);
        }
        // The total must pass -200, which is well beyond the 15 px that each run was waited for.
        assertTrue(draw.scrollOffset < -200);
    }

    @Test
    public void pageModeRollsPageByPageAndStopsAtTheEnd() throws Exception {
        SettingContent.getInstance().setScrollSpeed(100);
        // Turn mode 1 is page mode, and the 20-unit book must still span more than one page; the
        // next line checks this and prints the count if it fails.
        TextViewerActivity activity = ReaderTestSupport.open(ReaderTestSupport.localIntent(ReaderTestSupport.localBook(20)), 1).get();
        TextDraw draw = activity.getTextDraw();
        int last = page(activity).pageCount - 1;
        assertTrue("pages " + page(activity).pageCount, last > 0);
        activity.startAutoScroll();
        // Starting auto-scroll in page mode sets the stored type to 3, even though this test set
        // none.
        assertEquals(3, SettingContent.getInstance().getScrollType());
        // The roll first has to reach a turn point; after that, the test waits for the last page
        // and for auto-scroll to have stopped on its own.
        ReaderTestSupport.until(draw, () -> draw.isReadyToTurn(), 5000);
        ReaderTestSupport.until(draw, () -> page(activity).pageIndex == last && !activity.isAutoScrolling(), 30000);
        ReaderTestSupport.frames(draw, 300);
        // Even after more frames at the end, no turn may be left pending.
        assertFalse(draw.isReadyToTurn());
    }
}
