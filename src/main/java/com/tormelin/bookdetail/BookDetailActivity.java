/*
 * Shows book details as swiped pages: a ViewPager2 whose pages are RecyclerViews, each bound to
 * the BookDetailListAdapter cached for its book. onCreate takes the book id from the extra or the
 * intent's data query, reuses DetailHelper's list when it holds that book or else builds a
 * one-book list, and gives the presenter the list, then the opened book. The BookDetailView
 * methods fill books, move the pager and refresh pages, and onPageChanged sets current, updates
 * the bottom bar and asks the presenter to load the book and prefetch its neighbours. Row taps and
 * EventBus Bundles go to the presenter.
 */
package com.tormelin.bookdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.tormelin.R;
import com.tormelin.analytics.AnalyticsManager;
import com.tormelin.bookdetail.adapter.BookDetailAdapterItem;
import com.tormelin.bookdetail.adapter.BookDetailListAdapter;
import com.tormelin.bookdetail.contract.BookDetailView;
import com.tormelin.bookdetail.data.BookDetailData;
import com.tormelin.bookdetail.data.DetailHelper;
import com.tormelin.bookdetail.holder.NavigationBottomHolder;
import com.tormelin.common.EventBus;
import com.tormelin.common.ToastUtil;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.data.DetailCommentInfoDto;
import com.tormelin.tracking.TrackExtraData;
import com.tormelin.zone.ndaction.ActionDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A book's detail page (protocol 148). Opened for a book id; when the book is one of the list it
 * was opened from (DetailHelper), the other books of that list are a swipe away. The bottom bar
 * adds the book to the shelf, reads it, or opens the batch purchase.
 */
public class BookDetailActivity extends BaseActivity implements BookDetailView, BookDetailViewCallBack,
        BookDetailListAdapter.Actions, EventBus.Subscriber {
    public static final String EXTRA_BOOK_ID = "bookId";
    /** Comment changes (new, reply, like, delete) posted on the EventBus. */
    public static final String INPUT_EVENT = "input_event";

    /**
     * Starting an activity from a context that is not an Activity, such as the application
     * context, requires FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
     */
    public static void start(Context context, String bookId) {
        Intent intent = new Intent(context, BookDetailActivity.class).putExtra(EXTRA_BOOK_ID, bookId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private final ArrayList<BookDetailData> books = new ArrayList<>();
    /**
     * One adapter per book object, created on first use by pageOf and then kept, so a page that
     * scrolls away and back is bound to the same adapter and rows.
     */
    private final Map<BookDetailData, BookDetailListAdapter> pages = new HashMap<>();
    private BookDetailPresenterImpl presenter;
    private ViewPager2 pager;
    private TextView errorView;
    private View waitingView;
    private NavigationBottomHolder bottomNav;
    /**
     * The book whose page is selected; it is null until the first onPageChanged, and the
     * current-page callbacks below do nothing while it is null.
     */
    private BookDetailData current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_book_detail);
        pager = findViewById(R.id.detail_pager);
        errorView = findViewById(R.id.detail_error);
        waitingView = findViewById(R.id.detail_waiting);
        bottomNav = new NavigationBottomHolder((AsyncViewStub) findViewById(R.id.detail_bottom_nav), this);
        // Tapping the error text hides it and reloads the current book with false; onCountdownEnd
        // uses the same reload with true.
        errorView.setOnClickListener(v -> {
            errorView.setVisibility(View.GONE);
            presenter.reloadCurrent(false);
        });
        pager.setAdapter(new PageAdapter());
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }
        });

        presenter = new BookDetailPresenterImpl(this);
        presenter.onCreate(savedInstanceState);
        // Registered for the whole life of the page; onDestroy unregisters it before the presenter
        // is destroyed.
        EventBus.getInstance().register(INPUT_EVENT, this);

        String bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
        if (bookId == null && getIntent().getData() != null) {
            // A detail link from the server's data: tormelin://bookdetail?bookId=...
            bookId = getIntent().getData().getQueryParameter(EXTRA_BOOK_ID);
        }
        ArrayList<BookDetailData> list = new ArrayList<>();
        BookDetailData opened = null;
        // The loop has no break, so when the shared list holds the book twice the last copy wins;
        // ids compare as text, so a long 1024 matches "1024" but not "01024".
        ArrayList<BookDetailData> from = DetailHelper.INSTANCE.getBookList();
        if (from != null) {
            for (BookDetailData book : from) {
                if (book.bookDefault != null && String.valueOf(book.bookDefault.bookId).equals(bookId)) {
                    opened = book;
                }
            }
        }
        // Only a list that contains the opened book is reused; otherwise the page shows just this
        // book, built from its id alone.
        if (opened != null) {
            list.addAll(from);
        } else {
            ProtocolData.BookInfoViewDto info = new ProtocolData.BookInfoViewDto();
            info.bookId = parseId(bookId);
            opened = new BookDetailData(info);
            list.add(opened);
        }
        // The list goes first so the presenter knows every book before it is told which one is
        // current.
        presenter.onBookListChanged(list);
        presenter.onCurrentBookChanged(opened);
    }

    /**
     * Long.parseLong throws NumberFormatException, a RuntimeException, for null or non-numeric
     * text, so "abc" or a missing id becomes 0.
     */
    private static long parseId(String bookId) {
        try {
            return Long.parseLong(bookId);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(INPUT_EVENT, this);
        presenter.onDestroy();
        super.onDestroy();
    }

    /** The book at position became the current one: its detail is shown and its neighbours loaded. */
    private void onPageChanged(int position) {
        // Ignores positions outside books and a reselection of the current book: selectBook calls
        // this after setCurrentItem, and if the pager callback already ran for that index the
        // second call returns here, so the presenter hears of each selection once.
        if (position < 0 || position >= books.size() || books.get(position) == current) {
            return;
        }
        current = books.get(position);
        errorView.setVisibility(View.GONE);
        bottomNav.setData(current);
        presenter.onBookSelected(current);
        presenter.prefetchNeighbors(current);
    }

    private BookDetailListAdapter pageOf(BookDetailData book) {
        BookDetailListAdapter adapter = pages.get(book);
        if (adapter == null) {
            adapter = new BookDetailListAdapter(book, this, this);
            pages.put(book, adapter);
        }
        return adapter;
    }

    // ---- BookDetailView ----

    @Override
    public void onError() {
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshHeader(BookDetailData book) {
        // The book's page is rebuilt even when it is not the selected page; the error view and
        // bottom bar follow only the current book.
        pageOf(book).refresh();
        if (book == current) {
            errorView.setVisibility(View.GONE);
            bottomNav.setData(book);
            bottomNav.expose();
        }
    }

    @Override
    public void showBookList(ArrayList<BookDetailData> list) {
        books.clear();
        books.addAll(list);
        // notifyDataSetChanged rebinds every page, each to the cached adapter of the book now at
        // its position.
        pager.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void selectBook(int index) {
        if (index < 0) {
            return;
        }
        // Jumps without animation; onPageChanged is called directly because the pager's callback
        // need not fire when index is already the pager's item, as on the first page of a new
        // list.
        pager.setCurrentItem(index, false);
        onPageChanged(index);
    }

    @Override
    public void replaceListItem(BookDetailAdapterItem oldItem, BookDetailAdapterItem newItem) {
        if (current != null) {
            pageOf(current).replace(oldItem, newItem);
        }
    }

    @Override
    public void refreshShelfState() {
        bottomNav.refreshShelfState();
    }

    @Override
    public void refreshComments() {
        if (current != null) {
            pageOf(current).refresh();
        }
    }

    @Override
    public void onDataRefreshed() {
        if (current != null) {
            pageOf(current).refresh();
            bottomNav.setData(current);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void executeNdAction(String ndAction) {
        // Both nd action methods open the action through ActionDispatcher with this activity as
        // the context.
        ActionDispatcher.open(this, ndAction, null);
    }

    @Override
    public void ndActionExecute(String ndAction) {
        executeNdAction(ndAction);
    }

    @Override
    public void showMessage(String msg) {
        ToastUtil.showToast(msg);
    }

    @Override
    public void showMessage(int resId) {
        ToastUtil.showToast(resId);
    }

    @Override
    public void showErrorMessage(int errorCode) {
        showMessage(getString(R.string.detail_request_failed, errorCode));
    }

    @Override
    public void showWaiting() {
        waitingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideWaiting() {
        waitingView.setVisibility(View.GONE);
    }

    // ---- what the rows and section holders report ----

    @Override
    public void onChangeList(BookDetailAdapterItem item) {
        presenter.requestRecommendBookList(item);
    }

    @Override
    public void onOpen(View view, String url) {
        ActionDispatcher.open(view, url, null);
    }

    @Override
    public void onSupport(DetailCommentInfoDto comment) {
        // The waiting view is shown before the presenter handles the comment and stays until
        // hideWaiting is called.
        showWaiting();
        presenter.supportComment(comment);
    }

    @Override
    public void onDelete(DetailCommentInfoDto comment) {
        showWaiting();
        presenter.deleteComment(comment);
    }

    @Override
    public void onOpenComments() {
        presenter.openCommentList();
    }

    @Override
    public void onReply(DetailCommentInfoDto comment) {
        presenter.openReply(comment.senderName, comment);
    }

    @Override
    public void onEvent(String event, Object data) {
        if (data instanceof Bundle) {
            presenter.handleInputEvent((Bundle) data);
        }
    }

    @Override
    public void trackView(View view, String position, boolean expose) {
        reportExpose(view, position, expose, null);
    }

    @Override
    public void reportExpose(View view, String position, boolean expose, TrackExtraData extraData) {
        // Each report carries the position and, when given, the exposeType; expose picks the event
        // name DetailElementExpose or DetailElementClick.
        Bundle bundle = new Bundle();
        bundle.putString("position", position);
        if (extraData != null && extraData.exposeType != null) {
            bundle.putString("exposeType", extraData.exposeType);
        }
        AnalyticsManager.getInstance().onEvent(this, expose ? "DetailElementExpose" : "DetailElementClick", bundle);
    }

    /** An offer ran out: the detail is loaded again for its new prices and cards. */
    @Override
    public void onCountdownEnd() {
        presenter.reloadCurrent(true);
    }

    /** One page per book, each the list of its detail's rows. */
    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // ViewPager2 requires each page to fill the pager, hence the MATCH_PARENT layout
            // params on the RecyclerView built here.
            RecyclerView page = new RecyclerView(parent.getContext());
            page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            page.setLayoutManager(new LinearLayoutManager(parent.getContext()));
            return new RecyclerView.ViewHolder(page) {
            };
        }

        /**
         * Recycled page views get the adapter of whichever book now sits at position, so a page's
         * rows stay tied to its book rather than to the view.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((RecyclerView) holder.itemView).setAdapter(pageOf(books.get(position)));
        }

        @Override
        public int getItemCount() {
            return books.size();
        }
    }
}
