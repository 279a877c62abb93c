/*
 * Robolectric tests of BookStoreActivity against the local server. setUp sets the privacy flag,
 * clears the saved session and runs the post-agreement init, so each test starts with no session.
 * Views are found by their text through StoreViews.find, and tests wait for rows before acting.
 * They check channel rows, href taps captured by ActionRecorder for one action name while its try
 * block is open, error and reload, the nddata page cache and when it goes stale, paging at the
 * list's end, and the header button and watch-ad strip.
 */
package com.tormelin.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.tormelin.zone.StoreViews.find;

import android.view.View;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.zone.ndaction.ActionRecorder;
import com.tormelin.zone.sessionmanage.SessionManage;
import com.tormelin.zone.style.StyleActivity;
import com.tormelin.storage.KVFactory;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BookStoreActivityTest {

    @Before
    public void setUp() throws Exception {
        Server.start();
        // The flag is stored before onPrivacyAgreed is called below.
        KVFactory.getDefault().putBoolean("hasAgreePrivacyOnDialog", true);
        // No session: one left by an earlier test would start a login whose answer could change the
        // uid, and with it the store's cache file, in mid-test.
        SessionManage.save(null);
        ApplicationInit.onPrivacyAgreed((ApplicationInit) RuntimeEnvironment.getApplication());
    }

    @Test
    public void channelOpensWithItsRows() {
        BookStoreActivity activity = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Waits for both a book row and the watch-ad strip before checking each label;
        // assertTrue's message names the label that is missing.
        Run.until(() -> find(root, "The Lamp on Salt Street") != null && find(root, "Watch a video") != null, 10000);
        for (String text : new String[]{"Featured", "VIP reading", "Editor's picks", "More", "M. Harrow", "Harbour", "Watch a video"}) {
            assertTrue(text, find(root, text) != null);
        }
        // The block's countdown runs (2 hours from when the page was saved).
        android.widget.TextView countdown = root.findViewById(R.id.count_view);
        // The text must be shown and match hh:mm:ss with hours 01 or 02, for example 01:59:58.
        assertTrue(countdown.isShown() && countdown.getText().toString().matches("0[12]:\\d\\d:\\d\\d"));
    }

    /**
     * Opens a store and returns once some view shows the given text, so callers can tap it at
     * once.
     */
    private static BookStoreActivity openStore(String text) {
        BookStoreActivity activity = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        Run.until(() -> find(root, text) != null, 10000);
        return activity;
    }

    @Test
    public void vipRowJoinOpensTheVipBooks() {
        BookStoreActivity activity = openStore("Join");
        find(activity.getWindow().getDecorView(), "Join").performClick();
        // Robolectric records the started intent instead of launching it, so the intent is fed to
        // a new StyleActivity by hand.
        StyleActivity vip = Robolectric.buildActivity(StyleActivity.class, org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        Run.until(() -> find(vip.getWindow().getDecorView(), "Orchard Clock\nT. Bellamy") != null, 10000);
    }

    @Test
    public void bookRowTapRunsItsHref() throws Exception {
        // The click throttle keeps click times of earlier tests (the detail test's clock runs hours ahead).
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        // The recorder collects urls dispatched for readonline while open, and try-with-resources
        // closes it even if an assertion fails.
        try (ActionRecorder readOnline = new ActionRecorder("readonline")) {
            BookStoreActivity activity = openStore("The Lamp on Salt Street");
            View row = find(activity.getWindow().getDecorView(), "The Lamp on Salt Street");
            // Climbs from the text view to the ancestor tagged with style_click_wrap_data, which
            // is the view whose click runs the row's href.
            while (row.getTag(R.id.style_click_wrap_data) == null) {
                row = (View) row.getParent();
            }
            row.performClick();
            Run.until(() -> !readOnline.urls.isEmpty(), 5000);
            assertEquals("ndaction:readonline(bookid=41001&chapterindex=0)", readOnline.urls.get(0));
        }
    }

    @Test
    public void failedPageShowsErrorAndReloadLoadsIt() {
        BookStoreActivity activity = openStore("Editor's picks");
        View root = activity.getWindow().getDecorView();
        String serverUrl = System.getProperty("tormelin.server.url");
        // Port 1 on loopback refuses the connection, so the New tab's load fails; the URL is
        // restored in finally.
        System.setProperty("tormelin.server.url", "http://127.0.0.1:1/");
        try {
            find(root, "New").performClick();
            Run.until(() -> find(root, "Reload") != null, 10000);
        } finally {
            System.setProperty("tormelin.server.url", serverUrl);
        }
        find(root, "Reload").performClick();
        // Once the URL is back, Reload fetches the page, "New this week" appears, and the error
        // view is gone.
        Run.until(() -> find(root, "New this week") != null, 10000);
        assertTrue(find(root, "Reload") == null);
    }

    @Test
    public void cachedPageShowsFirstAndRefreshesWhenStale() throws Exception {
        openStore("Editor's picks").finish();
        // Finishing the first store leaves its reply under nddata in the cache directory, in a
        // file whose name starts with 141_; exactly one such file is expected.
        File[] files = new File(RuntimeEnvironment.getApplication().getCacheDir(), "nddata").listFiles((d, n) -> n.startsWith("141_"));
        assertEquals(1, files.length);
        String reply = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        // Rewriting the cached reply means a page drawn from the cache shows "Cached picks" rather
        // than "Editor's picks".
        Files.write(files[0].toPath(), reply.replace("Editor's picks", "Cached picks").getBytes(StandardCharsets.UTF_8));

        // Within nextUpdateTimeSpan the cached page is shown and not asked for again.
        BookStoreActivity cached = openStore("Cached picks");
        long shownAt = System.currentTimeMillis();
        // The text is checked again after more than a second, to show that no refetch replaced the
        // cached page meanwhile.
        Run.until(() -> System.currentTimeMillis() > shownAt + 1000, 3000);
        assertTrue(find(cached.getWindow().getDecorView(), "Cached picks") != null);
        cached.finish();

        // Past it (the file is older than its span), the page is loaded again.
        assertTrue(files[0].setLastModified(System.currentTimeMillis() - 601_000L));
        BookStoreActivity stale = openStore("Editor's picks");
        assertFalse(find(stale.getWindow().getDecorView(), "Cached picks") != null);
    }

    @Test
    public void pagedChannelLoadsTheNextPageAtItsEnd() {
        BookStoreActivity activity = openStore("All books");
        View root = activity.getWindow().getDecorView();
        find(root, "All books").performClick();
        Run.until(() -> find(root, "Orchard Clock") != null, 10000);
        // Three books a page: scrolling to the end brings the other two.
        Run.until(() -> {
            if (find(root, "Paper Lanterns") != null) {
                return true;
            }
            activity.storeLayout.getShownHolder().getRootView().findViewById(R.id.list).scrollBy(0, 100);
            return false;
        }, 10000);
    }

    @Test
    public void headerButtonRunsItsHrefAndWatchAdShowsTheTip() throws Exception {
        BookStoreActivity activity = openStore("Watch a video");
        View root = activity.getWindow().getDecorView();
        try (ActionRecorder toBookList = new ActionRecorder("tobooklist")) {
            // A tap on the header's button lands on the header (its click view).
            View header = find(root, "More");
            // Climbs to click_view because the tap is handled on the header rather than on the
            // text view.
            while (header.getId() != R.id.click_view) {
                header = (View) header.getParent();
            }
            header.performClick();
            Run.until(() -> !toBookList.urls.isEmpty(), 5000);
            assertEquals("ndaction:tobooklist(actionid=8001&page=picks)", toBookList.urls.get(0));
        }
        // No ad fills here: the tip explains the strip and a toast says no video is available.
        View strip = root.findViewById(R.id.watch_ad_view);
        ((View) strip.getParent()).performClick();
        Run.until(() -> find(root, "Watch a video for 3 ad-free chapters") != null, 5000);
        assertEquals(activity.getString(R.string.store_ad_no_fill), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
