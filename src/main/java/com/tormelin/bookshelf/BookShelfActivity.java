package com.tormelin.bookshelf;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.BookShelf;
import com.tormelin.R;
import com.tormelin.database.DatabaseManager;
import com.tormelin.db.AppDBHelper;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.FrameConst;
import com.tormelin.frame.Utils;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.ndaction.ActionDispatcher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The shelf page of the home screen: the books on the shelf (table book_shelf, the last added
 * first), three a row; a tap opens a book through its read link. A book put on the shelf by its id
 * alone gets its name, cover and link from the book's detail (148), once. The add button opens the
 * shelf's add menu ({@link AddShelfPopupWindow}). The list follows the shelf's changes.
 */
public class BookShelfActivity extends BaseActivity implements BookShelf.BookShelfListener {

    /** The sizes of the shelf's cells (px): cover width and height, and an ad cell's ad. */
    public static class DisplayInfo {
        public static final int COLUMNS = 3;
        public int coverWidth;
        public int coverHeight;
        public int adContainerHeight;

        /** Three covers a row at 3:4, with 16 dp around and between them. */
        public static DisplayInfo of(Context context) {
            DisplayInfo info = new DisplayInfo();
            int gap = Utils.dpToPx(context, 16f);
            int width = context.getResources().getDisplayMetrics().widthPixels;
            info.coverWidth = (width - gap * (COLUMNS + 1)) / COLUMNS;
            info.coverHeight = info.coverWidth * 4 / 3;
            info.adContainerHeight = info.coverHeight;
            return info;
        }
    }

    public BookShelfRecyclerViewAdapter adapter;
    public BookShelfAddBookHelper addBookHelper;
    private final Set<String> detailAsked = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bookshelf);
        addBookHelper = new BookShelfAddBookHelper(this);
        adapter = new BookShelfRecyclerViewAdapter(this, DisplayInfo.of(this));
        adapter.setOnBookClickListener((view, item) -> ActionDispatcher.open(view, item.getReadHref(), null));
        RecyclerView list = findViewById(R.id.shelf_list);
        list.setLayoutManager(new GridLayoutManager(this, DisplayInfo.COLUMNS));
        list.setAdapter(adapter);
        findViewById(R.id.shelf_add).setOnClickListener(v -> new AddShelfPopupWindow(this).show());
        BookShelf.addListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBooks();
    }

    @Override
    protected void onDestroy() {
        BookShelf.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onMapChange() {
        loadBooks();
    }

    /** Reads the shelf on the database thread and shows it. */
    public void loadBooks() {
        AppDBHelper.runOnDbThread(() -> {
            List<BookShelfItem> books = DatabaseManager.getShelfDB().queryAll();
            runOnUiThread(() -> {
                if (!isFinishing()) {
                    adapter.setItems(books);
                    completeBooks(books);
                }
            });
        });
    }

    /** Asks the details of the books known by their id alone, keeps them, and shows the shelf again. */
    private void completeBooks(List<BookShelfItem> books) {
        final List<BookShelfItem> missing = new ArrayList<>();
        for (BookShelfItem item : books) {
            if ((item.fileName == null || item.fileName.isEmpty()) && detailAsked.add(item.bookId)) {
                missing.add(item);
            }
        }
        if (missing.isEmpty()) {
            return;
        }
        FrameConst.execute(() -> {
            for (BookShelfItem item : missing) {
                HttpHelper.Builder<ProtocolData.Response148> builder = HttpHelper.instance.newBuilder();
                builder.responseClass = ProtocolData.Response148.class;
                builder.requestCode = 148;
                builder.url = new NetWriter().append("bookId", item.bookId).url(148);
                ProtocolData.Response148 detail = builder.executeSync();
                if (detail != null && detail.resultState == 10000 && detail.bookDetail != null) {
                    BookShelfItem book = new BookShelfItem();
                    book.bookId = item.bookId;
                    book.addTime = item.addTime;
                    book.fileName = detail.bookDetail.title;
                    book.imgUrl = detail.bookDetail.img;
                    book.introduction = detail.bookDetail.introduce;
                    book.href = detail.bookDetail.href;
                    AppDBHelper.runOnDbThread(() -> DatabaseManager.getShelfDB().add(book));
                }
            }
            loadBooks();
        });
    }
}
