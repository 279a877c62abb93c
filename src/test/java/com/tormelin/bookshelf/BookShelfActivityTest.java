/*
 * Drives the bookshelf end to end against the local test Server, after privacy consent is recorded
 * and the shelf table emptied. One test shelves a book through an ndaction and taps its card to
 * read it. Others go through the home screen's shelf tab and its add menu: to the add-book web
 * page, to a link on that page that shelves its book, and to the file browser, where a text file
 * opens in the reader. The last feeds the adapter two ad items. It checks that the remove-ad
 * button shows only for the slot that allows it, and that the button dispatches its action.
 */
package com.tormelin.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.SystemConst;
import com.tormelin.advertise.AdResult;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.common.NavigationHelper;
import com.tormelin.home.Changdu;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.storage.KVFactory;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;
import com.tormelin.zone.CDWebViewActivity;
import com.tormelin.zone.ndaction.ActionDispatcher;
import com.tormelin.zone.ndaction.ActionRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class BookShelfActivityTest {

    @Before
    public void setUp() throws Exception {
        Server.start();
        // Privacy is marked as agreed in the default store, then the application's agreed-privacy
        // start-up is run directly.
        KVFactory.getDefault().putBoolean("hasAgreePrivacyOnDialog", true);
        ApplicationInit.onPrivacyAgreed((ApplicationInit) RuntimeEnvironment.getApplication());
        // The database helper outlives a test: start from an empty shelf (a book no other test reads).
        com.tormelin.database.ShelfDB.open().delete("book_shelf", null, null);
    }

    private static View cell(RecyclerView list, int position) {
        // Exact 1080 by 1920 measure specs followed by a layout make the layout manager create
        // views, so findViewByPosition can return a cell. The pass is repeated on each call so it
        // reflects the adapter's current items.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void bookPutOnTheShelfIsListedAndTapReadsIt() throws Exception {
        BookShelfActivity activity = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
        // The book is shelved through the action dispatcher, not the UI. Its title comes from the
        // server, so the test waits up to 10 s for the adapter to show it.
        ActionDispatcher.forActivity(activity).dispatch(null, "ndaction:pushtoshelf(bookid=41005)", null, null);
        RecyclerView list = activity.findViewById(R.id.shelf_list);
        Run.until(() -> activity.adapter.getItemCount() == 1 && "Paper Lanterns".equals(activity.adapter.getItems().get(0).fileName), 10000);

        View card = cell(list, 0);
        assertEquals("Paper Lanterns", ((TextView) card.findViewById(R.id.name)).getText().toString());
        // ActionRecorder collects the urls of readonline actions dispatched while the block runs.
        try (ActionRecorder readOnline = new ActionRecorder("readonline")) {
            card.performClick();
            Run.until(() -> !readOnline.urls.isEmpty(), 5000);
            // The url is also the assertion message, so a failure shows what was dispatched.
            assertTrue(readOnline.urls.get(0), readOnline.urls.get(0).startsWith("ndaction:readonline(bookid=41005"));
        }
    }

    /**
     * Set by homeShelfAddMenu; addBookPageLinkPutsItsBookOnTheShelf later reads the shelf activity
     * from it.
     */
    private Changdu home;

    /** The home's shelf tab page, its add menu opened. */
    private PopupWindow homeShelfAddMenu() {
        home = Robolectric.buildActivity(Changdu.class).setup().get();
        ((android.view.ViewGroup) home.findViewById(R.id.home_tabs)).findViewWithTag(NavigationHelper.TAB_SHELF).performClick();
        home.getCurrentActivity().findViewById(R.id.shelf_add).performClick();
        // The popup is read from Robolectric's record of the latest one shown by the application.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private static ListView tap(ListView list, String name) {
        // Finds the row by its label in the ArrayAdapter; a name not in the list gives -1.
        @SuppressWarnings("unchecked") int position = ((ArrayAdapter<String>) list.getAdapter()).getPosition(name);
        list.performItemClick(null, position, position);
        return list;
    }

    @Test
    public void addBooksOnTheHomeShelfOpensTheAddBookPage() {
        // pop_layout is the add-books entry; it starts CDWebViewActivity with the add-book address
        // in code_visit_url.
        homeShelfAddMenu().getContentView().findViewById(R.id.pop_layout).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CDWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SystemConst.URL_ADD_BOOK, next.getStringExtra("code_visit_url"));
    }

    @Test
    public void addBookPageLinkPutsItsBookOnTheShelf() throws Exception {
        homeShelfAddMenu().getContentView().findViewById(R.id.pop_layout).performClick();
        // The intent the add menu started is reused, so the web activity loads the add-book page.
        CDWebViewActivity web = Robolectric.buildActivity(CDWebViewActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        WebView view = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // The page the web view loads, fetched as it would; its first "add" link handed on as it would.
        String page;
        // The shadow WebView does not fetch pages, so the test reads the same url itself.
        try (InputStream in = new URL(shadowOf(view).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Group 1 is the first h3 title and group 2 the first pushtoshelf href after it. Without
        // DOTALL the dot does not cross line breaks, so the heading and link must share one line
        // of the page.
        Matcher add = Pattern.compile("<h3>([^<]*)</h3>.*?href=\"(ndaction:pushtoshelf[^\"]*)\"").matcher(page);
        assertTrue(page, add.find() && page.contains("Winter Ferry"));
        // A true result means the web view client handled the ndaction instead of loading it as a
        // page.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, add.group(2)));
        // The home activity from homeShelfAddMenu still has the shelf as its current activity.
        BookShelfActivity shelf = (BookShelfActivity) home.getCurrentActivity();
        // Waits until the shelf holds just the book whose title the page showed.
        Run.until(() -> shelf.adapter.getItemCount() == 1 && add.group(1).equals(shelf.adapter.getItems().get(0).fileName), 10000);
    }

    @Test
    public void importedTextFileTappedInTheFileBrowserOpensInTheReader() throws Exception {
        // Written under external storage's Books folder so the file browser root lists a Books/
        // entry.
        File folder = new File(Environment.getExternalStorageDirectory(), "Books");
        folder.mkdirs();
        Files.write(new File(folder, "lamp.txt").toPath(), "The lamp on Salt Street burned all night.\n".getBytes(StandardCharsets.UTF_8));
        PopupWindow popup = homeShelfAddMenu();
        popup.getContentView().findViewById(R.id.bottom_layout).performClick();
        // Choosing bottom_layout closes the add menu and starts FileBrowser.
        assertTrue(!popup.isShowing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FileBrowser.class.getName(), next.getComponent().getClassName());

        FileBrowser root = Robolectric.buildActivity(FileBrowser.class, next).setup().get();
        // Folders are listed with a trailing slash; tapping one starts another FileBrowser for it.
        tap(root.findViewById(R.id.file_list), "Books/");
        FileBrowser books = Robolectric.buildActivity(FileBrowser.class, shadowOf(root).getNextStartedActivity()).setup().get();
        tap(books.findViewById(R.id.file_list), "lamp.txt");
        Intent read = shadowOf(books).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), read.getComponent().getClassName());
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, read).setup().get();
        // The chapter loads asynchronously, so the test waits for both the chapter info and its
        // content.
        Run.until(() -> reader.getCurrentBookChapterInfo() != null && reader.getCurrentBookChapterInfo().getChapterContent() != null, 10000);
        assertTrue(reader.getCurrentBookChapterInfo().getChapterContent().startsWith("The lamp on Salt Street"));
    }

    /** A native ad that shows a view (the ad stand-in fills no shelf slot by itself). */
    private static final class ShownAd extends AdResult {
        ShownAd() {
            // getAdView returns a plain new View, which gives the cell exactly one child in its
            // container.
            super(AdSdkType.NONE, AdType.NONE, "app", "unit");
        }

        @Override
        public View getAdView(Context context, Bundle extra) {
            return new View(context);
        }
    }

    /**
     * Each item carries ShelfAdData as its attachData; showDelAd decides whether the cell's
     * remove_ad button is visible.
     */
    private static BookShelfItem adItem(boolean showDelAd) {
        ShelfAdData ad = new ShelfAdData();
        ad.adInfo = new ProtocolData.ShelfAdInfo();
        ad.adInfo.isShowDelAd = showDelAd;
        ad.adInfo.delAdUrl = "ndaction:removead()";
        ad.nativeAd = new ShownAd();
        BookShelfItem item = new BookShelfItem();
        item.attachData = ad;
        return item;
    }

    @Test
    public void adCellShowsRemoveAdOnlyWhenTheSlotAllowsIt() throws Exception {
        BookShelfActivity activity = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.shelf_list);
        // Drained first so start-up work queued on the main looper has run before the items are
        // set.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.adapter.setItems(Arrays.asList(adItem(true), adItem(false)));

        View shown = cell(list, 0);
        View hidden = cell(list, 1);
        assertEquals(1, ((android.view.ViewGroup) shown.findViewById(R.id.container)).getChildCount());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.remove_ad).getVisibility());
        assertEquals(View.GONE, hidden.findViewById(R.id.remove_ad).getVisibility());
        try (ActionRecorder removeAd = new ActionRecorder("removead")) {
            shown.findViewById(R.id.remove_ad).performClick();
            Run.until(() -> !removeAd.urls.isEmpty(), 5000);
            // The dispatched url must carry request_code=178.
            assertTrue(removeAd.urls.get(0), removeAd.urls.get(0).contains("request_code=178"));
        }
    }
}
