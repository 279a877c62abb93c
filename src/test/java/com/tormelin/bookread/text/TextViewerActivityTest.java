/*
 * Robolectric tests that open the text reader through the app's reading intent in turn mode 1,
 * then check its layout, drawing, page turns, menu, server chapters and settings. Each test opens
 * its reader through ReaderTestSupport, which drives the main looper and draws frames, and reads
 * pages back through the text helper. After every turn the tests wait on waitTurned, which needs
 * both the target page index and a stopped animation. tearDown must run after every test, because
 * the stores, the settings singleton and any open reader are static and would leak into the next
 * test.
 */
package com.tormelin.bookread.text;

import static com.tormelin.bookread.text.ReaderTestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.TXTParagraph;
import com.tormelin.bookread.text.textpanel.PageBitmap;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.setting.FontManager;
import com.tormelin.setting.LocalFonts;
import com.tormelin.setting.SettingAll;
import com.tormelin.setting.SettingContent;
import com.tormelin.setting.TypefaceActivity;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;
import com.tormelin.zone.novelzone.ChapterDownloadUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The reader in page mode, opened with ReadingIntents' intent. */
@RunWith(RobolectricTestRunner.class)
public class TextViewerActivityTest {
    @After
    public void tearDown() throws Exception {
        // Destroys the readers opened in this test and empties the key-value stores and settings,
        // so a leftover reader cannot react to a later test's broadcasts.
        ReaderTestSupport.resetStores();
    }


    /**
     * Only the lines from a paragraph's start line up to its line end are joined, so a paragraph
     * split across two pages gives just the part on this page. Each paragraph ends with '\n',
     * which is what lets a check match a whole line such as "Salt Street\n".
     */
    private static String text(PageBitmap page) {
        StringBuilder text = new StringBuilder();
        for (TXTParagraph paragraph : page.getParagraphs()) {
            for (int line = paragraph.getStartLine(); line < paragraph.getLineEnd(); line++) {
                text.append(paragraph.getText(line));
            }
            text.append('\n');
        }
        return text.toString();
    }

    /**
     * The page index alone can change while a turn is still animating, so the animation must also
     * have stopped. The 300 ms of frames that follow (300 / 16 = 18 frames) let the turn settle
     * before the next gesture.
     */
    private static void waitTurned(TextViewerActivity activity, int pageIndex) {
        TextDraw draw = activity.getTextDraw();
        ReaderTestSupport.until(draw, () -> page(activity).pageIndex == pageIndex && !draw.isAnimating(), 5000);
        ReaderTestSupport.frames(draw, 300);
    }

    @Test
    public void localTextIsLaidOutAndTurnsByTapDragAndKeys() throws Exception {
        // 40 paragraphs of about 120 characters each fill more than three pages. Turn mode 1 is
        // written to the settings before the activity is set up.
        TextViewerActivity activity = ReaderTestSupport.open(ReaderTestSupport.localIntent(ReaderTestSupport.localBook(40)), 1).get();
        TextDraw draw = activity.getTextDraw();
        PageBitmap first = page(activity);
        assertTrue(first.pageCount > 3);
        // The chapter name from the intent shows either as a line of its own or as a paragraph
        // flagged as a title.
        assertTrue(text(first).contains("Salt Street\n") || first.getParagraphs().getFirst().isTitle());
        assertTrue(text(first).contains("Paragraph 1: the lamp"));
        // every line fits the text width
        for (TXTParagraph paragraph : first.getParagraphs()) {
            // The loop condition skips title paragraphs entirely, since a title may use a larger
            // size. Lines are trimmed before measuring, so trailing spaces do not count against
            // the width.
            for (int line = paragraph.getStartLine(); line < paragraph.getLineEnd() && !paragraph.isTitle(); line++) {
                assertTrue(draw.textPaint.measureText(paragraph.getText(line).trim()) <= draw.getWidth());
            }
        }
        // the page is drawn: its lines are drawn onto the canvas
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(draw.getWidth(), draw.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888));
        // The ShadowCanvas records each drawText call. More than five records means several lines
        // were drawn, not just the title.
        draw.draw(canvas);
        org.robolectric.shadows.ShadowCanvas drawn = org.robolectric.Shadows.shadowOf(canvas);
        assertTrue(drawn.getTextHistoryCount() > 5);
        boolean lineDrawn = false;
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            // The first line of paragraph 1 must equal one drawn string exactly, which shows that
            // lines are drawn whole.
            lineDrawn |= first.getParagraphs().get(1).getText(0).equals(drawn.getDrawnTextEvent(i).text.toString());
        }
        assertTrue(lineDrawn);
        // The turns go forward with a right-edge tap (to page 1), a right-to-left drag (page 2)
        // and volume down (page 3), then back with a left-edge tap (page 2) and a left-to-right
        // drag (page 1).
        ReaderTestSupport.tap(draw, draw.getWidth() - 20, draw.getHeight() / 2f);
        waitTurned(activity, 1);
        ReaderTestSupport.touch(draw, draw.getWidth() - 30, 300, 30, 300, 8);
        waitTurned(activity, 2);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        waitTurned(activity, 3);
        ReaderTestSupport.tap(draw, 20, draw.getHeight() / 2f);
        waitTurned(activity, 2);
        ReaderTestSupport.touch(draw, 30, 300, draw.getWidth() - 30, 300, 8);
        waitTurned(activity, 1);
        // the pages follow each other (at most the line break between them)
        PageBitmap current = page(activity);
        // Compares the start of the cached bitmap in slot 3 with the end of the current page. For
        // example, an end of 812 and a start of 813 gives a gap of 1, the one line break allowed.
        long gap = draw.getPageBitmaps().get(3).getStartLocation() - current.getEndLocation();
        assertTrue("gap " + gap, gap == 0 || gap == 1);
    }

    @Test
    public void centreTapOpensTheMenu() throws Exception {
        TextViewerActivity activity = ReaderTestSupport.open(ReaderTestSupport.localIntent(ReaderTestSupport.localBook(10)), 1).get();
        TextDraw draw = activity.getTextDraw();
        // A tap in the middle of the page toggles the menu instead of turning, so the page index
        // stays 0. A second tap in the middle hides the menu again.
        ReaderTestSupport.tap(draw, draw.getWidth() / 2f, draw.getHeight() / 2f);
        Run.until(activity::isMenuShowing, 2000);
        assertEquals(0, page(activity).pageIndex);
        ReaderTestSupport.tap(draw, draw.getWidth() / 2f, draw.getHeight() / 2f);
        Run.until(() -> !activity.isMenuShowing(), 2000);
    }

    @Test
    public void serverBookShowsExtrasPrefetchesAndLocksChargedChapter() throws Exception {
        Server.start();
        // The intent carries the book id, chapter index 0 and that chapter's download path, so the
        // chapter text is expected from the test server started above.
        Intent intent = new ReadingIntents.ReadingIntentBuilder(RuntimeEnvironment.getApplication()).setBookId("41001")
                .setChapterIndex(0).setAbsolutePath(ChapterDownloadUtil.chapterPath("41001", 0)).buildDefaultIntent();
        TextViewerActivity activity = ReaderTestSupport.open(intent, 1).get();
        TextDraw draw = activity.getTextDraw();
        BookChapterInfo chapter = page(activity).getChapterInfo();
        assertEquals("Chapter 1 The Last Lamp", chapter.chapterName);
        assertTrue(text(page(activity)).contains("Every evening Ada climbed"));
        // the author's word and the paragraph comments come from the server
        Run.until(() -> chapter.authorWord != null && chapter.getParaCommentData() != null, 5000);
        assertEquals(3, chapter.getParaCommentData(0).count);
        // The author's word ends up on the page in slot 2 or, when the chapter runs longer, in
        // slot 3.
        Run.until(() -> text(draw.getPageBitmaps().get(2)).contains("Author's word") || draw.getPageBitmaps().get(3) != null
                && text(draw.getPageBitmaps().get(3)).contains("Author's word"), 5000);
        // the next chapters are fetched ahead: both are charged, so their prices are kept
        Run.until(() -> new File(ChapterDownloadUtil.chargePath("41001", 1)).isFile()
                && new File(ChapterDownloadUtil.chargePath("41001", 2)).isFile(), 5000);
        // turning on past the chapter's end moves to the next chapter, which is locked
        for (int i = 0; i < 4 && page(activity).getChapterInfo().chapterIndex == 0; i++) {
            // The loop taps at most 4 times and stops as soon as the chapter index leaves 0.
            // Before each tap it waits for the bitmap in slot 3, so the tap has a page to turn to.
            Run.until(() -> draw.getPageBitmaps().get(3) != null, 5000);
            ReaderTestSupport.tap(draw, draw.getWidth() - 20, draw.getHeight() / 2f);
            ReaderTestSupport.until(draw, () -> !draw.isAnimating(), 5000);
            ReaderTestSupport.frames(draw, 300);
        }
        PageBitmap locked = page(activity);
        assertEquals(1, locked.getChapterInfo().chapterIndex);
        assertTrue(locked.getChapterInfo().needsPurchase());
        // The locked chapter shows only its free opening: an early line is present and a later
        // line is absent. The lock notice in the attached view names the price, 20.
        assertFalse(text(locked).contains("\"This lamp,\" he said"));
        assertTrue(text(locked).contains("The man from the council"));
        assertNotNull(locked.attachView);
        TextView notice = locked.attachView.findViewById(R.id.attach_lock_text);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertTrue(notice.getText().toString().contains("20"));
    }

    @Test
    public void textSizeAndFontSetInTheSettingsReachTheOpenReader() throws Exception {
        Server.start();
        File fonts = LocalFonts.getFontDir();
        fonts.mkdirs();
        // A 16-byte file named Mine.ttf in the font directory gives the typeface list a second
        // entry, at position 1.
        java.nio.file.Files.write(new File(fonts, "Mine.ttf").toPath(), new byte[16]);
        ActivityController<TextViewerActivity> reader = ReaderTestSupport.open(ReaderTestSupport.localIntent(ReaderTestSupport.localBook(40)), 1);
        TextViewerActivity activity = reader.get();
        TextDraw draw = activity.getTextDraw();
        // A larger text size fits less text on a page, so the first page's end location drops once
        // the chapter is laid out again.
        long end = page(activity).getEndLocation();
        // The menu's settings: the size four steps up (18 to 26), the font picked on the typeface screen.
        activity.setMenuVisible(true);
        // The navigation is filled asynchronously. Its third child opens the settings screen.
        ReaderTestSupport.until(draw, () -> activity.getMenuHelper().getNavigation().getChildCount() == 3, 3000);
        activity.getMenuHelper().getNavigation().getChildAt(2).performClick();
        // Robolectric only records started activities, so the test builds SettingAll itself from
        // the recorded intent.
        SettingAll settings = Robolectric.buildActivity(SettingAll.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 4; i++) {
            settings.findViewById(R.id.text_size_up).performClick();
        }
        settings.findViewById(R.id.font_group).performClick();
        // The font group starts TypefaceActivity for a result. The test builds it from the
        // recorded intent.
        TypefaceActivity typefaces = Robolectric.buildActivity(TypefaceActivity.class, shadowOf(settings).getNextStartedActivityForResult().intent)
                .setup().get();
        Run.until(() -> typefaces.adapter != null && typefaces.adapter.getItemCount() > 1, 5000);
        RecyclerView list = typefaces.binding.recyclerView;
        Run.until(() -> list.findViewHolderForAdapterPosition(1) != null, 5000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Mine", FontManager.getInstance().getFontName());
        // Back in the reader: the chapter is laid out again at 26 and drawn in the font's face.
        reader.pause().resume();
        ReaderTestSupport.until(draw, () -> page(activity).getEndLocation() < end, 5000);
        assertEquals(26f, draw.textPaint.getTextSize(), 0f);
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(draw.getWidth(), draw.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888));
        draw.draw(canvas);
        org.robolectric.shadows.ShadowCanvas drawn = shadowOf(canvas);
        assertTrue(drawn.getTextHistoryCount() > 0);
        assertNotNull(FontManager.getInstance().getTypeface());
        // The paint of the last drawn text must carry the typeface FontManager made for the chosen
        // font.
        assertEquals(FontManager.getInstance().getTypeface(), drawn.getDrawnTextEvent(drawn.getTextHistoryCount() - 1).paint.getTypeface());
    }
}
