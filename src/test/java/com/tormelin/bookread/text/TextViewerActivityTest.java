package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tormelin.bookread.text.readfile.TXTParagraph;
import com.tormelin.bookread.text.textpanel.PageBitmap;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.testsupport.Run;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextViewerActivityTest {

    @Test
    public void localTextIsLaidOutIntoPagesAndTurnsByTap() throws Exception {
        TextViewerActivity activity = ReaderTestSupport.open(ReaderTestSupport.localIntent(ReaderTestSupport.localBook(40)), 1).get();
        TextDraw draw = activity.getTextDraw();
        PageBitmap first = ReaderTestSupport.page(activity);
        System.out.println("PAGE " + first.toJson() + " count=" + first.pageCount);
        for (TXTParagraph p : first.getParagraphs()) {
            System.out.println("  para lines " + p.getStartLine() + ".." + p.getLineEnd() + " top=" + p.getTop() + " '" + p.getText(p.getStartLine()) + "'");
        }
        assertTrue(first.pageCount > 3);
        ReaderTestSupport.tap(draw, draw.getWidth() - 20, draw.getHeight() / 2f);
        Run.until(() -> ReaderTestSupport.page(activity).pageIndex == 1 && !draw.isAnimating(), 5000);
        assertEquals(1, ReaderTestSupport.page(activity).pageIndex);
    }
}
