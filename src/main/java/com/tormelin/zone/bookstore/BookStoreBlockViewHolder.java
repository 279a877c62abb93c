/*
 * A store row built in code: a vertical layout holding a header stub, then a grid of book cells.
 * Cells are added only when a block has more books than there are cells, and they are never
 * removed. Each run of columns cells opens a new horizontal line, and cells past the book count
 * are bound to null. The header's countdown end goes to the adapter's listener, and expose passes
 * on to the header and every cell.
 */
package com.tormelin.zone.bookstore;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tormelin.R;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;
import java.util.List;

/**
 * A row that shows a whole block (styles other than A1 to A5): its title row and its books, in
 * rows of a given number of columns. The style holders differ only in the columns.
 */
public class BookStoreBlockViewHolder extends BookStoreChannelAdapter.ViewHolder<BookStoreData1> {
    public final int columns;
    public final BookStoreHeaderHolder header;
    public final LinearLayout booksView;
    public final List<Book1ViewHolder> cells = new ArrayList<>();
    /**
     * One listener serves all cells; it wraps this holder so a click can reach the holder's data.
     */
    public final BookInfoViewDtoClickListener clickListener;

    public BookStoreBlockViewHolder(Context context, int columns) {
        super(new LinearLayout(context));
        this.columns = columns;
        LinearLayout root = (LinearLayout) itemView;
        root.setOrientation(LinearLayout.VERTICAL);
        AsyncViewStub headerStub = new AsyncViewStub(context, R.layout.store_header);
        root.addView(headerStub);
        header = new BookStoreHeaderHolder(headerStub);
        header.disableAsyncLoad();
        header.setCountdownEndListener(new com.tormelin.common.view.CountdownView.OnCountdownEndListener<com.tormelin.widgets.CustomCountDowView>() {
            @Override
            public void onEnd(com.tormelin.widgets.CustomCountDowView view) {
                // adapter is set only when a row is bound, so a countdown that ends before the
                // first bind is dropped.
                if (adapter != null && adapter.listener != null) {
                    adapter.listener.onCountdownEnd();
                }
            }
        });
        booksView = new LinearLayout(context);
        booksView.setOrientation(LinearLayout.VERTICAL);
        root.addView(booksView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        clickListener = new BookInfoViewDtoClickListener(new BookInfoViewDtoClickListener.BookDataWrap(this));
    }

    @Override
    protected void onBind(BookStoreData1 data, int position) {
        header.setData(data.dto);
        ArrayList<ProtocolData.BookInfoViewDto> books = data.getBooks();
        // A null book list counts as zero books.
        int count = books == null ? 0 : books.size();
        // Cells only grow: a holder reused for 5 books after 7 keeps all 7 cells and binds cells 5
        // and 6 to null.
        while (cells.size() < count) {
            addCell();
        }
        for (int i = 0; i < cells.size(); i++) {
            cells.get(i).setData(i < count ? books.get(i) : null);
        }
    }

    private void addCell() {
        int index = cells.size();
        LinearLayout line;
        // With 3 columns, cells 0, 3 and 6 each open a new line, and cell 4 joins the line opened
        // by cell 3.
        if (index % columns == 0) {
            line = new LinearLayout(booksView.getContext());
            line.setOrientation(LinearLayout.HORIZONTAL);
            booksView.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            // Lines are only appended, so the last child is the line still being filled.
            line = (LinearLayout) booksView.getChildAt(booksView.getChildCount() - 1);
        }
        AsyncViewStub stub = new AsyncViewStub(booksView.getContext(), R.layout.store_book_item);
        // Width 0 with weight 1 splits a line evenly, so a last line holding fewer cells spreads
        // them over the full width.
        line.addView(stub, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Book1ViewHolder cell = new Book1ViewHolder(stub);
        cell.disableAsyncLoad();
        cell.setClickListener(clickListener);
        cells.add(cell);
    }

    @Override
    public void expose() {
        header.expose();
        // Every cell is exposed, including those bound to null.
        for (Book1ViewHolder cell : cells) {
            cell.expose();
        }
    }
}
