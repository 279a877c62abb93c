/*
 * Drives BookDetailActivity against the test server. It covers opening a book by id, swiping to
 * preloaded neighbours, shelf changes, comments and replies, and entries that start other screens.
 * Lookup helpers search the page the ViewPager2 currently shows, so reads follow the book in view.
 * Run.until polls them because the detail, comments and bar texts load in the background. setUp
 * gives each test its own session, clears DetailHelper's shared book list and moves the clock
 * forward, since that list and the click throttle outlive a test.
 */
package com.tormelin.bookdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.tormelin.BookShelf;
import com.tormelin.R;
import com.tormelin.bookdetail.data.BookDetailData;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookdetail.data.DetailHelper;
import com.tormelin.comment.CommentActivity;
import com.tormelin.comment.CommentListActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;
import com.tormelin.zone.BookStoreActivity;
import com.tormelin.zone.CDWebViewActivity;
import com.tormelin.zone.StoreViews;
import com.tormelin.zone.ndaction.ActionDispatcher;
import com.tormelin.zone.personal.MyCommentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;

/** The detail screen opened for a book, answered by the book server stand-in (148, 150, 6663, 30022). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BookDetailActivityTest {
    /**
     * Counts the tests run so far in this class. It is static so that each setUp advances the
     * clock by a larger step: the first test by 1 hour, the second by 2, and so on.
     */
    private static int runs;
    private BookDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        Server.start();
        // A session of its own, so likes and deletions of other tests are not seen here.
        NetWriter.setSessionID("detail-" + UUID.randomUUID());
        // DetailHelper.INSTANCE outlives each test, and null drops a list left by an earlier one.
        // A test then sees only a list it sets itself or one the screens build.
        DetailHelper.INSTANCE.setBookList(null);
        // The click throttle keeps the click times of earlier tests, whose clocks started alike:
        // each test's clock starts later than the one before.
        ShadowSystemClock.advanceBy(Duration.ofHours(++runs));
    }

    private void open(String bookId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class)
                .putExtra(BookDetailActivity.EXTRA_BOOK_ID, bookId);
        // setup() runs create, start and resume, but loading the detail continues after it
        // returns, which is why callers wait on texts.
        activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
    }

    /** The page of the book shown now. */
    private View page() {
        ViewPager2 pager = activity.findViewById(R.id.detail_pager);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        // ViewPager2 keeps its pages in an inner RecyclerView, and the current page is the view at
        // the current item's position. Before layout there may be no layout manager or no view at
        // that position, so the pager itself is returned and lookups search all its views.
        View page = pages.getLayoutManager() == null ? null : pages.getLayoutManager().findViewByPosition(pager.getCurrentItem());
        return page == null ? pager : page;
    }

    private String text(int id) {
        TextView view = page().findViewById(id);
        // Returns null for a missing or hidden view, so a wait on a text treats a view that is not
        // yet shown as not ready.
        return view == null || !view.isShown() ? null : String.valueOf(view.getText());
    }

    private String barText(int id) {
        // The bottom bar belongs to the activity, not to a page, so it is searched on the whole
        // activity and is read even when hidden.
        TextView view = activity.findViewById(id);
        return view == null ? null : String.valueOf(view.getText());
    }

    private void waitFor(int id, String text) {
        Run.until(() -> text.equals(text(id)), 5000);
    }

    /** The row of the comment whose text is content. */
    private View comment(String content) {
        // Scans only the rows already added to the comments list. It returns null when no row has
        // exactly that text.
        ViewGroup list = page().findViewById(R.id.detail_comments_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (content.equals(((TextView) row.findViewById(R.id.comment_content)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /**
     * Sets only bookId. The swipe test waits for the screen's loading to fill in the rest of each
     * book's detail.
     */
    private static ProtocolData.BookInfoViewDto book(long id) {
        ProtocolData.BookInfoViewDto dto = new ProtocolData.BookInfoViewDto();
        dto.bookId = id;
        return dto;
    }

    @Test
    public void opensForABookAndShowsItsDetail() {
        open("41001");
        waitFor(R.id.detail_title, "The Lamp on Salt Street");
        assertEquals("by M. Harrow", text(R.id.detail_author));
        waitFor(R.id.fans_text, "4 readers are fans of this book");
        waitFor(R.id.tv_txt, "The whole book at half price");
        assertEquals("Readers also like", text(R.id.detail_list_title));
        assertEquals("Comments (2)", text(R.id.detail_comments_title));
        Run.until(() -> "Start reading".equals(barText(R.id.read_btn)), 5000);
        assertEquals("Buy 10 chapters at once: 20% off", barText(R.id.tv_download_tip));
    }

    @Test
    public void aStoreBookLinkOpensItsDetailWithTheStoreList() {
        BookStoreActivity store = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        View root = store.getWindow().getDecorView();
        Run.until(() -> StoreViews.find(root, "Orchard Clock") != null, 10000);
        View row = StoreViews.find(root, "Orchard Clock");
        // Climbs from the matched text view to the ancestor tagged with style_click_wrap_data,
        // whose click opens the book.
        while (row.getTag(R.id.style_click_wrap_data) == null) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent link = shadowOf(store).getNextStartedActivity();
        // The link is resolved through the package manager, so the check holds even if the intent
        // names no component.
        assertEquals(BookDetailActivity.class.getName(),
                store.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        activity = Robolectric.buildActivity(BookDetailActivity.class, link).setup().get();
        waitFor(R.id.detail_title, "Orchard Clock");
        // A list of more than one book shows that the store passed its list along, not just the
        // clicked book.
        assertTrue(DetailHelper.INSTANCE.getBookList().size() > 1);
    }

    @Test
    public void swipingLoadsTheNextBookFromThePreloadedNeighbours() {
        ArrayList<ProtocolData.BookInfoViewDto> list = new ArrayList<>();
        list.add(book(41001));
        list.add(book(41002));
        list.add(book(41003));
        // Three books with position 0 opened, so its neighbours are position 1 and, wrapping
        // round, position 2.
        DetailHelper.INSTANCE.setBookList(list);
        ArrayList<BookDetailData> books = DetailHelper.INSTANCE.getBookList();
        open("41001");
        waitFor(R.id.detail_title, "The Lamp on Salt Street");
        // Both neighbours (the previous one wraps round to the last book) are loaded in advance.
        Run.until(() -> books.get(1).getDetailInfo() != null && books.get(2).getDetailInfo() != null, 5000);
        // Kept so the assertion below can show that swiping reused this object rather than loading
        // the detail again.
        ProtocolData.Response148 preloaded = books.get(1).getDetailInfo();

        ((ViewPager2) activity.findViewById(R.id.detail_pager)).setCurrentItem(1, false);
        waitFor(R.id.detail_title, "Orchard Clock");
        waitFor(R.id.tv_txt, "SVIP members read this book free");
        assertEquals("Join", text(R.id.tv_tag));
        assertSame(preloaded, books.get(1).getDetailInfo());
    }

    @Test
    public void changeReplacesTheRecommendedList() {
        open("41001");
        waitFor(R.id.detail_title, "The Lamp on Salt Street");
        ViewGroup shown = page().findViewById(R.id.detail_list_books);
        // Recommended rows are TextViews reading "title - author".
        assertEquals("Orchard Clock - T. Bellamy", ((TextView) shown.getChildAt(0)).getText().toString());

        page().findViewById(R.id.detail_list_change).performClick();
        Run.until(() -> {
            ViewGroup books = page().findViewById(R.id.detail_list_books);
            return books.getChildCount() == 2 && "Winter Ferry - J. Oduya".equals(((TextView) books.getChildAt(0)).getText().toString());
        }, 5000);
    }

    @Test
    public void addingToTheShelfChangesTheReadLabel() {
        open("41001");
        waitFor(R.id.detail_title, "The Lamp on Salt Street");
        Run.until(() -> "Start reading".equals(barText(R.id.read_btn)), 5000);

        activity.findViewById(R.id.add_shelf_parent).performClick();
        // Checked without waiting: the label changes and the add entry hides as soon as the click
        // is handled.
        assertEquals("Continue reading", barText(R.id.read_btn));
        assertEquals(View.GONE, activity.findViewById(R.id.add_shelf_parent).getVisibility());
    }

    @Test
    public void aBookPutOnTheShelfElsewhereChangesTheReadLabel() {
        open("41003");
        waitFor(R.id.detail_title, "The Bell Keeper's Map");
        Run.until(() -> "Start reading".equals(barText(R.id.read_btn)), 5000);

        // The shelf changes outside the screen, and the label follows later, so it is polled.
        BookShelf.add("41003");
        Run.until(() -> "Continue reading".equals(barText(R.id.read_btn)), 5000);
    }

    @Test
    public void startReadingOpensTheFirstChapterInTheReader() {
        open("41003");
        Run.until(() -> "Start reading".equals(barText(R.id.read_btn)), 5000);
        activity.findViewById(R.id.read_btn).performClick();
        // Polled with peek, which leaves the intent in place for the get below, because the reader
        // is started after a background step.
        Run.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        assertEquals(TextViewerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void likingAndUnlikingACommentUpdatesIt() {
        open("41001");
        waitFor(R.id.detail_comments_title, "Comments (2)");
        TextView like = comment("The fog chapter is the best one.").findViewById(R.id.comment_like);
        // The like state is kept per session on the server. The row is found again on every poll
        // instead of reusing this view.
        assertEquals("Like (0)", like.getText().toString());

        like.performClick();
        Run.until(() -> "Liked (1)".equals(((TextView) comment("The fog chapter is the best one.").findViewById(R.id.comment_like)).getText().toString()), 5000);
        comment("The fog chapter is the best one.").findViewById(R.id.comment_like).performClick();
        Run.until(() -> "Like (0)".equals(((TextView) comment("The fog chapter is the best one.").findViewById(R.id.comment_like)).getText().toString()), 5000);
    }

    @Test
    public void deletingOwnCommentRemovesIt() {
        open("41001");
        waitFor(R.id.detail_comments_title, "Comments (2)");
        // Only the user's own comment can be deleted.
        assertEquals(View.GONE, comment("The fog chapter is the best one.").findViewById(R.id.comment_delete).getVisibility());

        // Wren's comment is the user's own, so its delete control works and the comment count
        // falls to 1.
        comment("I read it in one sitting.").findViewById(R.id.comment_delete).performClick();
        waitFor(R.id.detail_comments_title, "Comments (1)");
        assertEquals(null, comment("I read it in one sitting."));
    }

    @Test
    public void theServerRefusesToDeleteAnotherUsersComment() {
        open("41001");
        waitFor(R.id.detail_comments_title, "Comments (2)");
        // The hidden delete of another user's comment, sent anyway.
        comment("The fog chapter is the best one.").findViewById(R.id.comment_delete).performClick();
        // The server's refusal reaches the user as a toast, and the count stays at 2.
        Run.until(() -> "Only your own comments can be deleted".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("Comments (2)", text(R.id.detail_comments_title));
    }

    /** The comment screen the detail (or the list over it) opened, with a text sent. */
    private CommentActivity send(Activity from, String text) {
        // Builds the comment screen from the intent that the source activity started last. It
        // types the text, clicks send, and returns without waiting for the result.
        CommentActivity screen = Robolectric.buildActivity(CommentActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.comment_input)).setText(text);
        screen.findViewById(R.id.comment_send).performClick();
        return screen;
    }

    @Test
    public void theCommentListsButtonPostsANewCommentTheDetailAndListShow() {
        open("41001");
        waitFor(R.id.detail_comments_title, "Comments (2)");
        page().findViewById(R.id.detail_comments_title).performClick();
        ActivityController<CommentListActivity> list = Robolectric.buildActivity(CommentListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        ListView rows = list.get().findViewById(R.id.list_rows);
        Run.until(() -> rows.getCount() == 2, 5000);
        // Rows read "author: text". The new comment is asserted at position 0 below, so the newest
        // comment leads the list.
        assertEquals("Wren: I read it in one sitting.", rows.getItemAtPosition(0));

        list.get().findViewById(R.id.list_button).performClick();
        // isFinishing turns true once the send succeeds and the comment screen closes itself.
        Run.until(send(list.get(), "The lamps stay with me.")::isFinishing, 5000);
        waitFor(R.id.detail_comments_title, "Comments (3)");
        assertNotNull(comment("The lamps stay with me."));
        // Pausing and resuming the list makes it show the new comment first.
        list.pause().resume();
        Run.until(() -> "Wren: The lamps stay with me.".equals(rows.getItemAtPosition(0)), 5000);
    }

    @Test
    public void anEmptyCommentIsRefused() {
        open("41001");
        waitFor(R.id.detail_comments_title, "Comments (2)");
        comment("The fog chapter is the best one.").performClick();
        // Clicking a comment opens the comment screen to reply. Blank text, here two spaces, is
        // refused with a toast and the screen stays open.
        CommentActivity screen = send(activity, "  ");
        Run.until(() -> "Write something first.".equals(ShadowToast.getTextOfLatestToast()), 2000);
        assertFalse(screen.isFinishing());
    }

    /** The reply lines shown under the comment whose text is content. */
    private String replies(String content) {
        View row = comment(content);
        ViewGroup lines = row.findViewById(R.id.comment_replies);
        // Joins the reply-count label and each reply line with '|', for example "Replies (1)|Wren
        // to Ada: Mine too.".
        StringBuilder text = new StringBuilder(String.valueOf(((TextView) row.findViewById(R.id.comment_reply_count)).getText()));
        for (int i = 0; i < lines.getChildCount(); i++) {
            text.append('|').append(((TextView) lines.getChildAt(i)).getText());
        }
        return text.toString();
    }

    /** On 41001's detail, replies "Mine too." to Ada's comment. */
    private void replyMineToo() {
        open("41001");
        waitFor(R.id.detail_comments_title, "Comments (2)");
        comment("The fog chapter is the best one.").performClick();
        // Waits until the comment screen closes, which follows a successful send.
        Run.until(send(activity, "Mine too.")::isFinishing, 5000);
    }

    @Test
    public void aReplyShowsUnderItsCommentAtOnceAndWhenTheDetailIsOpenedAgain() {
        replyMineToo();
        Run.until(() -> "Replies (1)|Wren to Ada: Mine too.".equals(replies("The fog chapter is the best one.")), 5000);

        // Reopening loads the detail again, so the reply must now come back from the server.
        open("41001");
        waitFor(R.id.detail_comments_title, "Comments (2)");
        assertEquals("Replies (1)|Wren to Ada: Mine too.", replies("The fog chapter is the best one."));
    }

    @Test
    public void aReplyIsAmongTheUsersCommentsOnItsTab() {
        replyMineToo();

        // The tocomment action with index=1 starts MyCommentActivity on its second tab, which
        // lists replies as "To name: text".
        ActionDispatcher.forActivity(activity).dispatch(null, "ndaction:tocomment(index=1)", null, null);
        MyCommentActivity mine = Robolectric.buildActivity(MyCommentActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView rows = mine.findViewById(R.id.list_rows);
        Run.until(() -> rows.getCount() == 1, 5000);
        assertEquals("To Ada: Mine too.", rows.getItemAtPosition(0));
        // Tab 0 lists the user's comments, each with its book title on a second line.
        mine.findViewById(R.id.list_tab_0).performClick();
        assertEquals("I read it in one sitting.\nThe Lamp on Salt Street", rows.getItemAtPosition(0));
    }

    @Test
    public void theBatchBuyEntryOpensItsPurchasePage() {
        open("41001");
        Run.until(() -> "Buy 10 chapters at once: 20% off".equals(barText(R.id.tv_download_tip)), 5000);

        activity.findViewById(R.id.download_parent).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(CDWebViewActivity.class.getName(), opened.getComponent().getClassName());
        // The purchase URL ends with the id of the book that is shown.
        assertTrue(opened.getStringExtra(CDWebViewActivity.KEY_URL).endsWith("/pay/batch?bookId=41001"));
    }

    @Test
    public void aFailingLoadShowsTheError() {
        // Book id 99999 fails to load, so the error view becomes visible with its retry text.
        open("99999");
        Run.until(() -> activity.findViewById(R.id.detail_error).getVisibility() == View.VISIBLE, 5000);
        assertEquals("This book could not be loaded. Tap to try again.", barText(R.id.detail_error));
    }
}
