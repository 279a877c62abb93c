/*
 * Robolectric tests of touch on TextDraw: scroll-mode drags and flings, a long press that selects
 * a paragraph and saves it as a note through the popup row, and a horizontal swipe along the top
 * edge that changes brightness. Events are built either with MotionEvent.obtain or with
 * ReaderTestSupport.touch and sent through dispatchTouchEvent. frames() then advances drawing so
 * the scroll state settles before it is read.
 */
package com.tormelin.bookread.text;

import static com.tormelin.bookread.text.ReaderTestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.BookNoteHelper;
import com.tormelin.R;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.favorite.data.BookNoteBean;
import com.tormelin.setting.SettingContent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Scrolling, flinging, the note selection and the brightness swipe. */
@RunWith(RobolectricTestRunner.class)
public class ReaderGesturesTest {
    @After
    public void tearDown() throws Exception {
        ReaderTestSupport.resetStores();
    }


    @Test
    public void scrollModeScrollsAndFlings() throws Exception {
        TextViewerActivity activity = ReaderTestSupport.open(ReaderTestSupport.localIntent(ReaderTestSupport.localBook(60)), 0).get();
        TextDraw draw = activity.getTextDraw();
        // At least two page bitmaps must be ready so the drag has text below the first page to
        // move into.
        ReaderTestSupport.until(draw, () -> draw.getPageBitmaps().size() >= 2, 5000);
        long start = draw.getCurrentOffset();
        // a slow drag up moves the text by about the drag
        ReaderTestSupport.touch(draw, 160, 400, 160, 100, 30);
        ReaderTestSupport.frames(draw, 100);
        float dragged = draw.scrollOffset;
        assertTrue("offset " + dragged, dragged < -200 && dragged > -400);
        // The current offset into the text grows as the text scrolls up.
        assertTrue(draw.getCurrentOffset() > start);
        // a fling goes on after the finger left
        long down = SystemClock.uptimeMillis();
        draw.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 160, 420, 0));
        for (int i = 1; i <= 4; i++) {
            // Four moves, 10 ms and 60 px apart, add up to 240 px in 40 ms, or 6 px per ms, which
            // is fast enough to start a fling.
            draw.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10L, MotionEvent.ACTION_MOVE, 160, 420 - i * 60, 0));
        }
        draw.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 160, 180, 0));
        // After 800 frames the offset has to be at least 100 px above this value, and only motion
        // that continues after release can provide that.
        float released = draw.scrollOffset;
        ReaderTestSupport.frames(draw, 800);
        assertTrue(draw.scrollOffset + " < " + released, draw.scrollOffset < released - 100);
        // pages past the top were dropped, the text went on
        assertNotEquals(0, page(activity).pageIndex);
    }

    @Test
    public void longPressSelectsAParagraphAndSavingMakesANote() throws Exception {
        TextViewerActivity activity = ReaderTestSupport.open(ReaderTestSupport.localIntent(ReaderTestSupport.localBook(30)), 1).get();
        TextDraw draw = activity.getTextDraw();
        // The press is placed 5 px below the top of paragraph 1's first line, so it lands inside
        // paragraph 1 and not paragraph 0.
        float y = page(activity).getParagraphs().get(1).getLineTop(0) + 5;
        // long presses right after a redraw are ignored; the test clock starts near 0
        ReaderTestSupport.frames(draw, 1100);
        long down = SystemClock.uptimeMillis();
        draw.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 40, y, 0));
        // Holding for 800 ms without moving counts as a long press.
        ReaderTestSupport.idle(800);
        assertTrue(draw.noteHelper.selecting);
        draw.dispatchTouchEvent(MotionEvent.obtain(down, down + 800, MotionEvent.ACTION_UP, 40, y, 0));
        BookNoteBean selection = BookNoteHelper.getCurrentNote();
        // The selection covers the whole paragraph, from its begin position to its end position.
        assertEquals(page(activity).getParagraphs().get(1).getBeginPosition(), selection.getNoteBeginLocation());
        assertEquals(page(activity).getParagraphs().get(1).getEndPosition(), selection.getNoteEndLocation());
        // The long press must not turn the page.
        assertEquals(0, page(activity).pageIndex);

        // the selection shows the note row; its "Note" saves the selection
        ReaderTestSupport.idle(100);
        PopupWindow row = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(row.isShowing());
        RecyclerView items = row.getContentView().findViewById(R.id.notes);
        // The list is measured and laid out by hand so that it has a child view to click.
        items.measure(0, 0);
        items.layout(0, 0, 1000, 100);
        ReaderTestSupport.idle(1100);
        items.getChildAt(0).performClick();
        assertFalse(row.isShowing());
        assertFalse(draw.noteHelper.selecting);
        // Exactly one note is stored, and it begins with the selected paragraph's text.
        List<BookNoteBean> notes = BookNoteHelper.loadNotes("", 0);
        assertEquals(1, notes.size());
        assertTrue(notes.get(0).text.startsWith("Paragraph 1: the lamp"));
        assertNotNull(page(activity).getChapterInfo().getNoteList());
        // nothing is selected: nothing more to save
        assertFalse(activity.saveNote("again"));
    }

    @Test
    public void swipeAlongTheTopEdgeChangesBrightness() throws Exception {
        // Brightness starts at 120.
        SettingContent.getInstance().setBrightness(120);
        TextViewerActivity activity = ReaderTestSupport.open(ReaderTestSupport.localIntent(ReaderTestSupport.localBook(10)), 1).get();
        TextDraw draw = activity.getTextDraw();
        // A swipe at y 20 from x 160 to x 60 moves 100 px left in four steps and lowers brightness
        // by 50, from 120 to 70.
        ReaderTestSupport.touch(draw, 160, 20, 60, 20, 4);
        assertEquals(70, SettingContent.getInstance().getBrightness());
        // The window brightness takes the 0 to 255 setting as a fraction, 70 / 255.
        assertEquals(70 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        // The swipe must leave the page where it was.
        assertEquals(0, page(activity).pageIndex);
    }
}
