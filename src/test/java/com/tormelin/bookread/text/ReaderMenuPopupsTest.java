/*
 * Robolectric tests of the reader's surroundings: the menu's first-time wizard and bottom row, the
 * battery level read on open, charset detection for text files, epub title and author, the reading
 * banner and the exit dialog shown on back. Tests that need the server go through online(), which
 * starts Server, keeps the current session ID in session and replaces it with a fresh one.
 * tearDown puts that ID back, deletes the shelf rows for 41001 and 41002 on the database thread
 * and resets the stores.
 */
package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;

import com.tormelin.BookShelf;
import com.tormelin.R;
import com.tormelin.bookread.text.menu.ReadMenuHelper;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.SettingContent;
import com.tormelin.storage.KVFactory;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;
import com.tormelin.viewmodel.TextViewerViewModel;
import com.tormelin.zone.novelzone.ChapterDownloadUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The reader's menu and first-time wizard, battery and open info, banner and exit cards. */
@RunWith(RobolectricTestRunner.class)
public class ReaderMenuPopupsTest {
    /**
     * Holds the session ID in effect before online() replaced it; it stays null when a test never
     * goes online.
     */
    private String session;

    @After
    public void tearDown() throws Exception {
        if (session != null) {
            NetWriter.setSessionID(session);
        }
        // The deletes run on the database thread, and the latch waits up to 5 seconds for them
        // before the stores are reset.
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        com.tormelin.db.AppDBHelper.runOnDbThread(() -> {
            for (String id : new String[]{"41001", "41002"}) {
                com.tormelin.database.ShelfDB.open().delete(com.tormelin.bookshelf.BookShelfItemHelper.TABLE, "book_id = ?", new String[]{id});
            }
            done.countDown();
        });
        done.await(5, java.util.concurrent.TimeUnit.SECONDS);
        ReaderTestSupport.resetStores();
    }

    private TextViewerActivity online() throws Exception {
        Server.start();
        session = NetWriter.getSessionID();
        NetWriter.setSessionID("menu-" + System.nanoTime());
        // Book 41001, chapter 0, at its download path, opened in page mode.
        Intent intent = new ReadingIntents.ReadingIntentBuilder(RuntimeEnvironment.getApplication()).setBookId("41001")
                .setChapterIndex(0).setAbsolutePath(ChapterDownloadUtil.chapterPath("41001", 0)).buildDefaultIntent();
        return ReaderTestSupport.open(intent, 1).get();
    }

    @Test
    public void menuShowsTheWizardOnceAndItsEntriesWork() throws Exception {
        TextViewerActivity activity = ReaderTestSupport.open(ReaderTestSupport.localIntent(ReaderTestSupport.localBook(10)), 1).get();
        TextDraw draw = activity.getTextDraw();
        // A tap in the middle opens the menu, and on the first time it also shows the wizard with
        // its got button.
        ReaderTestSupport.tap(draw, draw.getWidth() / 2f, draw.getHeight() / 2f);
        Run.until(() -> activity.findViewById(R.id.got) != null, 3000);
        // The wizard key is already stored while the wizard is on screen.
        assertTrue(KVFactory.getDefault().getBoolean(ReadMenuHelper.WIZARD_KEY, false));
        View got = activity.findViewById(R.id.got);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.group_1).getVisibility());
        // The first got moves the wizard to step two.
        got.performClick();
        // step two: the menu list is opened and its first rows are shown beside the hint
        assertEquals(View.VISIBLE, activity.findViewById(R.id.group_2).getVisibility());
        assertTrue(activity.getMenuHelper().isListShowing());
        ReaderTestSupport.idle(400);
        // The second got removes the wizard and closes the menu list.
        got.performClick();
        assertNull(activity.findViewById(R.id.got));
        assertFalse(activity.getMenuHelper().isListShowing());
        // Hiding the menu and showing it again does not bring the wizard back.
        activity.setMenuVisible(false);
        activity.setMenuVisible(true);
        ReaderTestSupport.idle(1500);
        assertNull(activity.findViewById(R.id.got));
        // the bottom row's day/night entry
        boolean day = SettingContent.getInstance().isDayMode();
        // Child 1 of the bottom row toggles between day and night mode.
        activity.getMenuHelper().getNavigation().getChildAt(1).performClick();
        assertEquals(!day, SettingContent.getInstance().isDayMode());
    }

    @Test
    public void batteryIsReadWhenTheBookOpens() throws Exception {
        // The sticky broadcast must be sent before the book opens. A level of 74 on a scale of 200
        // gives 74 * 100 / 200 = 37.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 74).putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        TextViewerActivity activity = ReaderTestSupport.open(ReaderTestSupport.localIntent(ReaderTestSupport.localBook(3)), 1).get();
        assertEquals(37, activity.getViewModel().batteryActiveData.level);
        assertTrue(activity.getViewModel().batteryActiveData.charging);
    }

    @Test
    public void withoutABatteryReportTheLevelIsUnknown() throws Exception {
        TextViewerActivity activity = ReaderTestSupport.open(ReaderTestSupport.localIntent(ReaderTestSupport.localBook(3)), 1).get();
        // With no battery broadcast the level stays at -1.
        assertEquals(-1, activity.getViewModel().batteryActiveData.level);
    }

    @Test
    public void gbTextFileIsReadInItsCharset() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gb.txt");
        // The file is written as GB18030 bytes, so the reader has to detect that charset to get
        // the text back.
        Files.write(file.toPath(), "盐街的灯在雾里亮着，镇子睡了。\n第二段。\n".getBytes(Charset.forName("GB18030")));
        TextViewerActivity activity = ReaderTestSupport.open(ReaderTestSupport.localIntent(file), 1).get();
        assertTrue(activity.getCurrentBookChapterInfo().getChapterContent().startsWith("盐街的灯在雾里亮着"));
        // Text with a non-ASCII character written as UTF-8 is detected as UTF-8, so detection does
        // not always answer GB18030.
        Files.write(file.toPath(), "Plain words, and 灯.\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("UTF-8", charset.CharsetHelper.detectCharset(file.getPath()));
    }

    @Test
    public void epubTitleAndAuthorComeFromItsPackageFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "salt.epub");
        // A minimal epub: container.xml points to OEBPS/content.opf, which holds dc:title and
        // dc:creator.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("META-INF/container.xml"));
            zip.write(("<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\" version=\"1.0\"><rootfiles>"
                    + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("OEBPS/content.opf"));
            zip.write(("<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<dc:title>The Salt Lamp</dc:title><dc:creator>Ada Wren</dc:creator></metadata></package>").getBytes(StandardCharsets.UTF_8));
        }
        // The state is opened on a new view model with no activity attached.
        BookDetailState state = ReadingIntents.parseChapterInfo(ReaderTestSupport.localIntent(file), null);
        new TextViewerViewModel().open(state);
        // Both are set on the opening thread, the title first.
        Run.until(() -> "The Salt Lamp".equals(state.author) && "Ada Wren".equals(state.writer), 5000);
        // The dc:title value is expected in state.author and dc:creator in state.writer, and no
        // subtitle is set.
        assertTrue(state.subtitle == null || state.subtitle.isEmpty());
    }

    @Test
    public void bannerShowsAndItsTaskShelvesTheBooks() throws Exception {
        TextViewerActivity activity = online();
        ReadingBannerHolder banner = activity.getPopups().getBanner();
        // The banner's binding and visibility are set only after the server answers.
        Run.until(() -> banner.binding != null && banner.getView().getVisibility() == View.VISIBLE, 5000);
        assertEquals("Read 10 minutes today", banner.binding.title.getText().toString());
        // The banner's action button hides the banner and puts both 41001 and 41002 on the shelf.
        banner.binding.actionButton.performClick();
        Run.until(() -> banner.getView().getVisibility() == View.GONE, 5000);
        assertTrue(BookShelf.isInShelf("41001") && BookShelf.isInShelf("41002"));
    }

    @Test
    public void backShowsTheExitCardsOnceForABookNotOnTheShelf() throws Exception {
        TextViewerActivity activity = online();
        // 41001 is not on the shelf, so back shows the exit dialog instead of finishing.
        activity.onBackPressed();
        Dialog dialog = activity.getPopups().getExitDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // Closing the dialog finishes the reader.
        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void readOnAnExitCardOpensThatBook() throws Exception {
        TextViewerActivity activity = online();
        KVFactory.getDefault().putBoolean(com.tormelin.bookread.text.pop.ExitReadDialogNewViewHolder.GUIDE_RIGHT_KEY, true);
        activity.onBackPressed();
        Dialog dialog = activity.getPopups().getExitDialog();
        View read = dialog.findViewById(R.id.btn_read_online);
        // The read button's tag is filled in only when the card's data has arrived, and clicking
        // earlier would have no book to open.
        Run.until(() -> read.getTag(R.id.style_click_wrap_data) != null, 5000);
        read.performClick();
        Run.until(() -> org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity() != null, 10000);
        // The card opens 41002, and the dialog closes while the reader finishes.
        assertEquals("41002", org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getStringExtra(ReadingIntents.EXTRA_BOOK_ID));
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backLeavesAtOnceWhenTheBookIsOnTheShelf() throws Exception {
        TextViewerActivity activity = online();
        BookShelf.add("41001");
        // The test waits until the shelf reports the book before it presses back.
        Run.until(() -> BookShelf.isInShelf("41001"), 3000);
        activity.onBackPressed();
        // For a book already on the shelf no exit dialog is created at all, so the reader finishes
        // at once.
        assertNull(activity.getPopups().getExitDialog());
        assertTrue(activity.isFinishing());
    }
}
