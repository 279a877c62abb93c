/*
 * Robolectric tests that open StyleActivity with an intent shaped like the "tobooklist" action,
 * against the server that setUp starts. They then poll until given texts appear, scrolling the
 * list between tries, and click views found by their text. The tests check paging at the list's
 * end, recovery after a failed page, tab refresh and pull-to-reload, both search kinds, and where
 * links lead. open must run first in every test, since it sets the activity and root that waitFor
 * and click read.
 */
package com.tormelin.zone.style;

import static com.tormelin.zone.StoreViews.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.storage.KVFactory;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;
import com.tormelin.zone.CDWebViewActivity;
import com.tormelin.zone.ndaction.ActionRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StyleActivityTest {
    /**
     * Set by open and read by waitFor and click, so each test calls open before them.
     */
    private StyleActivity activity;
    private View root;

    @Before
    public void setUp() throws Exception {
        Server.start();
        // Stores the privacy flag before onPrivacyAgreed runs, as if the user had accepted the
        // dialog.
        KVFactory.getDefault().putBoolean("hasAgreePrivacyOnDialog", true);
        ApplicationInit.onPrivacyAgreed((ApplicationInit) RuntimeEnvironment.getApplication());
    }

    /** Opens a style page as the "tobooklist" action does: the link, model code 1 and the params. */
    private void open(int actionId, String key, String value, String waitFor) {
        // The key and value go twice: into the URL built for actionId and as a plain extra. For
        // example, open(5001, "searchkey", "lamp", …) gives a URL for action 5001 with
        // searchkey=lamp and also the extra searchkey=lamp.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StyleActivity.class)
                .putExtra(StyleActivity.KEY_URL, new NetWriter().append(key, value).url(actionId))
                .putExtra("PARAM_MODEL_CODE", 1)
                .putExtra(key, value);
        // setup() takes the activity through create, start and resume, so the first page request
        // has begun before waitFor polls.
        activity = Robolectric.buildActivity(StyleActivity.class, intent).setup().get();
        root = activity.getWindow().getDecorView();
        waitFor(waitFor);
    }

    /** Waits for the text to show, scrolling the page down as a user would meanwhile. */
    private void waitFor(String text) {
        Run.until(() -> {
            if (find(root, text) != null) {
                return true;
            }
            // Each failed try scrolls the list 60 pixels, bringing lower rows into view and
            // reaching the list's end, which loads the next page.
            activity.styleLayout.getStyleListView().scrollListBy(60);
            return false;
        }, 10000);
    }

    private void click(String text) {
        waitFor(text);
        // Only reached after waitFor has seen the view, so find gives a view here rather than
        // null.
        find(root, text).performClick();
    }

    @Test
    public void pageLoadsAndPagesToTheEnd() {
        open(8001, "page", "picks", "Hand-picked by our editors this week");
        // A book row's text is its title and author joined by a newline.
        assertTrue(find(root, "The Lamp on Salt Street\nM. Harrow") != null);
        // The Hot tab comes two books a page: scrolling to the list's end loads the next.
        waitFor("Winter Ferry\nJ. Oduya");
        waitFor("Paper Lanterns\nS. Marlow");
    }

    @Test
    public void aPageThatFailedToLoadLoadsOnTheNextScroll() {
        open(8001, "page", "picks", "The Lamp on Salt Street\nM. Harrow");
        String serverUrl = System.getProperty("tormelin.server.url");
        // Port 1 on the loopback address has nothing listening, so the next page request fails and
        // the network_error toast shows.
        System.setProperty("tormelin.server.url", "http://127.0.0.1:1/");
        try {
            Run.until(() -> {
                activity.styleLayout.getStyleListView().scrollListBy(60);
                return ShadowToast.showedToast(activity.getString(R.string.network_error));
            }, 10000);
        } finally {
            // Restored in finally so the later reload, and the tests after this one, reach the
            // server again.
            System.setProperty("tormelin.server.url", serverUrl);
        }
        // the list laid out again (as a scroll or a new frame does) asks for the page again
        activity.styleLayout.getStyleListView().requestLayout();
        waitFor("Paper Lanterns\nS. Marlow");
    }

    @Test
    public void tabRefreshMergesAndPullReloads() {
        open(8001, "page", "picks", "Hot");
        click("New");
        click("Show others");
        waitFor("The Bell Keeper's Map");
        // Paper Lanterns is gone after Show others, so the refresh replaced the tab's rows rather
        // than adding to them.
        assertNull(find(root, "Paper Lanterns"));

        // Pulling the list down from its top reloads the page: the tab shows its first content.
        Run.until(() -> {
            // Retried until the list cannot scroll further up, so the pull below starts at the
            // very top.
            activity.styleLayout.getStyleListView().setSelection(0);
            return !activity.styleLayout.getStyleListView().canScrollVertically(-1);
        }, 5000);
        View page = activity.styleLayout;
        long t = SystemClock.uptimeMillis();
        // The gesture is a press at y=50, moves to y=150 and then y=400, and a release at y=400: a
        // 350-pixel downward drag within 30 ms.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 150, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 400, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 400, 0));
        // Checked straight after the release, before the reload can finish.
        assertTrue(activity.styleLayout.isRefreshing());
        Run.until(() -> !activity.styleLayout.isRefreshing(), 10000);
        click("New");
        // Paper Lanterns shows again under New, so the reload brought back the tab's first
        // content.
        waitFor("Paper Lanterns");
    }

    @Test
    public void searchShowsTheBooksFound() {
        open(5001, "searchkey", "lamp", "The Lamp on Salt Street\nM. Harrow");
        assertTrue(find(root, "Results for lamp") != null);
        // The page shows the "Results for lamp" header and not T. Bellamy's book, so only matching
        // books are listed.
        assertNull(find(root, "Orchard Clock\nT. Bellamy"));
    }

    @Test
    public void authorSearchShowsThatAuthorsBooks() {
        // Protocol 5002 takes the same searchkey param. Passing means the author's book appeared
        // within the wait.
        open(5002, "searchkey", "Bellamy", "Orchard Clock\nT. Bellamy");
    }

    @Test
    public void linksOpenWebPagesActionsAndServerPages() throws Exception {
        open(8001, "page", "picks", "Reading guide");
        click("Reading guide");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(CDWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The web link opens CDWebViewActivity with the page's full URL.
        assertEquals("http://127.0.0.1/guide.html", web.getStringExtra(CDWebViewActivity.KEY_URL));

        try (ActionRecorder toBookList = new ActionRecorder("tobooklist")) {
            click("Search \"lamp\"");
            Run.until(() -> !toBookList.urls.isEmpty(), 5000);
            // The search link does not load in place. It is sent on as an ndaction URL carrying
            // actionid 5001 and the search key.
            assertEquals("ndaction:tobooklist(actionid=5001&searchkey=lamp)", toBookList.urls.get(0));
        }

        click("All books");
        waitFor("Orchard Clock");
        // "All books" loads a new page into the same activity, so the guide link from the first
        // page is gone.
        assertNull(find(root, "Reading guide"));
    }
}
