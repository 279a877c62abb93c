/*
 * Checks TXTtypeset on a 100 by 400 page with 20 px text, after TypesetConfig is initialised from
 * the application. One test typesets a single string; each line must fit the width left by the
 * paddings, break between words, and lose no text. Another lays out a 30-line chapter file and
 * walks every page in turn. Each page must start where the previous one ended and stay within the
 * page height, and only the last may end the chapter. A third gives a chapter a charge notice and
 * expects one whole page holding only the preview.
 */
package com.tormelin.bookread.text.textpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.TXTParagraph;
import com.tormelin.netprotocol.data.Response_20002_AmountNotEnough;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The typesetting rules: lines fit and break between words, pages follow each other over the
 * whole text. (Robolectric's graphics measure one pixel per character.)
 */
@RunWith(RobolectricTestRunner.class)
public class TXTtypesetTest {
    @After
    public void tearDown() throws Exception {
        // Runs after each test so tests do not share what these stores keep.
        com.tormelin.bookread.text.ReaderTestSupport.resetStores();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TXTtypeset typesetter;

    @Before
    public void setUp() {
        TypesetConfig.init(RuntimeEnvironment.getApplication());
        paint.setTextSize(20);
        typesetter = new TXTtypeset(paint);
        // The assertions rely on these numbers: line width is 100 minus both paddings, and every
        // paragraph bottom must be at most 400.
        typesetter.setPageSize(100, 400);
    }

    private BookChapterInfo chapter(String text) throws Exception {
        File file = File.createTempFile("chapter", ".txt");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // A new temporary file per call; only the path, book name and chapter name are set.
        return new BookChapterInfo(file.getPath(), "", "Book", null, 0, "One", null);
    }

    @Test
    public void linesFitTheWidthAndBreakBetweenWords() {
        String text = "The wick caught, the glass warmed, and the small circle of yellow light fell on the cobbles exactly where it had fallen for ninety years.";
        TypesetInfo info = typesetter.typeset(text, 0, true, 0);
        // The usable line width. At one pixel per character, the long sentence needs several
        // lines, hence lineCount above 2.
        float width = 100 - TypesetConfig.leftPadding - TypesetConfig.rightPadding;
        assertTrue(info.lineCount > 2);
        // The first line starts right of the left padding, so it is indented.
        assertTrue(info.getTypeSet(0).x > TypesetConfig.leftPadding);
        StringBuilder joined = new StringBuilder();
        for (int line = 0; line < info.lineCount; line++) {
            TypeSet set = info.getTypeSet(line);
            // Half a pixel of slack allows for float rounding in the measured width.
            assertTrue(set.x - TypesetConfig.leftPadding + paint.measureText(text, set.start, set.end) <= width + 0.5f);
            if (set.end < text.length()) {
                // A line may not end between two letters, so no word is split across lines.
                assertFalse(Character.isLetter(text.charAt(set.end - 1)) && Character.isLetter(text.charAt(set.end)));
            }
            joined.append(text, set.start, set.end);
        }
        // Spaces are removed before comparing because breaks may drop or move them.
        assertEquals(text.replace(" ", ""), joined.toString().replace(" ", ""));
    }

    @Test
    public void pagesCoverTheChapterInOrder() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            text.append("Line ").append(i).append(" of the chapter, long enough to wrap over more than one line of the page.\n");
        }
        BookChapterInfo info = chapter(text.toString());
        int pages = typesetter.layout(info).pageStarts.size();
        assertTrue(pages > 2);
        long expected = 0;
        for (int p = 0; p < pages; p++) {
            PageBitmap page = typesetter.makePage(info, p);
            // Only the last page carries isChapterEnd.
            assertEquals(p == pages - 1, page.isChapterEnd);
            assertEquals(expected, page.getStartLocation());
            for (TXTParagraph paragraph : page.getParagraphs()) {
                assertTrue(paragraph.getBottom() <= 400);
            }
            expected = page.getEndLocation();
            // The next page may begin after a newline that ended the previous one, so the expected
            // start skips that one character.
            if (expected < text.length() && text.charAt((int) expected) == '\n') {
                expected++;
            }
        }
        // The last page ends at the text's length, so every character is covered.
        assertEquals(text.length(), expected);
        // A location five characters into page 2 maps back to page 2.
        assertEquals(2, typesetter.pageOf(info, typesetter.makePage(info, 2).getStartLocation() + 5));
    }

    @Test
    public void chargedChapterShowsItsPreviewOnly() throws Exception {
        BookChapterInfo info = chapter("First line of the chapter.\nSecond line, which costs.");
        Response_20002_AmountNotEnough notEnough = new Response_20002_AmountNotEnough();
        notEnough.fewLines = "First line of the chapter.";
        notEnough.price = 20;
        info.setCharge(notEnough);
        PageBitmap page = typesetter.makePage(info, 0);
        assertTrue(page.isWholePage() && page.isChapterEnd);
        // Index 1 holds the fewLines preview, not the chapter's paid second line.
        assertEquals(2, page.getParagraphs().size());
        assertEquals("First line of the chapter.", page.getParagraphs().get(1).getText().toString());
    }
}
