/*
 * Turns the shelf's item list into RecyclerView cells, picking a book or ad binder for each
 * position from its attachData. Each Cell wraps one ViewHolder binder whose card becomes the
 * cell's itemView. The binder builds its card once and is then rebound to whatever item lands in
 * that cell. setItems replaces the whole list and redraws every cell, and a tap on a book card
 * reaches the adapter's listener through the item stored in the card's tag.
 */
package com.tormelin.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf's cells: a book (cover and name; a tap goes to the listener) or an ad (an item whose
 * attachData is a {@link ShelfAdData}). Each cell is a card bound by a {@link ViewHolder}.
 */
public class BookShelfRecyclerViewAdapter extends RecyclerView.Adapter<BookShelfRecyclerViewAdapter.Cell> {
    /**
     * Only an item whose attachData is a ShelfAdData gets TYPE_AD; null or any other attachData
     * makes a book cell.
     */
    private static final int TYPE_BOOK = 0;
    private static final int TYPE_AD = 1;

    public interface OnBookClickListener {
        void onBookClick(View view, BookShelfItem item);
    }

    /** Binds one kind of cell: its card is made once (setupHolder), then bound to each item. */
    public abstract static class ViewHolder {
        public final BookShelfRecyclerViewAdapter adapter;
        public View cardView;

        public ViewHolder(BookShelfRecyclerViewAdapter adapter) {
            this.adapter = adapter;
        }

        /** Makes the card (layout shelf_item_card) and sets it up. */
        public final void setupHolder() {
            // The card is inflated with no parent, so its root gets no layout params from the
            // layout file, and RecyclerView supplies its own when the cell is attached.
            cardView = LayoutInflater.from(adapter.context).inflate(R.layout.shelf_item_card, null, false);
            // initView runs only after cardView is assigned, so subclasses can look up child views
            // in it.
            initView(cardView);
        }

        public abstract void initView(@NonNull View cardView);

        public abstract void bindData(@NonNull View cardView, BookShelfItem item);
    }

    /** A book's card: its cover and name; a tap opens it through the adapter's listener. */
    public static class BookViewHolder extends ViewHolder {
        private final BookShelfActivity.DisplayInfo displayInfo;
        private ImageView cover;
        private TextView name;

        public BookViewHolder(BookShelfRecyclerViewAdapter adapter, BookShelfActivity.DisplayInfo displayInfo) {
            super(adapter);
            this.displayInfo = displayInfo;
            // setupHolder is called here rather than in the base constructor because initView
            // reads displayInfo, which would still be null before this constructor assigns it.
            setupHolder();
        }

        @Override
        public void initView(@NonNull View cardView) {
            View shelfCover = cardView.findViewById(R.id.shelf_cover);
            // The cover size is set once per card, so every book card uses the same cover size
            // from displayInfo.
            shelfCover.getLayoutParams().width = displayInfo.coverWidth;
            shelfCover.getLayoutParams().height = displayInfo.coverHeight;
            cover = cardView.findViewById(R.id.book_cover_bg);
            name = cardView.findViewById(R.id.name);
            cardView.findViewById(R.id.container).setVisibility(View.GONE);
            cardView.findViewById(R.id.remove_ad).setVisibility(View.GONE);
            cardView.setOnClickListener(v -> {
                // The item is read from the tag instead of being captured, because the card is
                // rebound to other items as it is recycled; before the first bind, or with no
                // listener set, a tap does nothing.
                BookShelfItem item = (BookShelfItem) v.getTag(R.id.style_click_wrap_data);
                if (item != null && adapter.listener != null) {
                    adapter.listener.onBookClick(v, item);
                }
            });
        }

        @Override
        public void bindData(@NonNull View cardView, BookShelfItem item) {
            // The name falls back to bookId when fileName is null or empty.
            name.setText(item.fileName != null && !item.fileName.isEmpty() ? item.fileName : item.bookId);
            // The default cover is set first so a recycled card never keeps the previous book's
            // image; an image is requested only for a non-empty URL.
            cover.setImageResource(R.drawable.store_cover_default);
            if (item.imgUrl != null && !item.imgUrl.isEmpty()) {
                DrawablePulloverFactory.createDrawablePullover().pullForImageView(item.imgUrl, cover);
            }
            cardView.setTag(R.id.style_click_wrap_data, item);
        }
    }

    /**
     * The cardView must already be set (setupHolder has run) before the holder is wrapped, since
     * RecyclerView rejects a null itemView.
     */
    static class Cell extends RecyclerView.ViewHolder {
        final ViewHolder holder;

        Cell(ViewHolder holder) {
            super(holder.cardView);
            this.holder = holder;
        }
    }

    final Context context;
    private final BookShelfActivity.DisplayInfo displayInfo;
    /**
     * getItems hands out this same list, so a caller who changes it must also notify the adapter,
     * or the cells go stale.
     */
    private final List<BookShelfItem> items = new ArrayList<>();
    OnBookClickListener listener;

    public BookShelfRecyclerViewAdapter(Context context, BookShelfActivity.DisplayInfo displayInfo) {
        this.context = context;
        this.displayInfo = displayInfo;
    }

    public void setOnBookClickListener(OnBookClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<BookShelfItem> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public List<BookShelfItem> getItems() {
        return items;
    }

    @Override
    public int getItemViewType(int position) {
        // An item with attachData = new ShelfAdData() gives 1 (TYPE_AD), and the same item with
        // attachData = null gives 0.
        return items.get(position).attachData instanceof ShelfAdData ? TYPE_AD : TYPE_BOOK;
    }

    @NonNull
    @Override
    public Cell onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Cell(viewType == TYPE_AD ? new BookShelfAdViewHolder(this, displayInfo) : new BookViewHolder(this, displayInfo));
    }

    @Override
    public void onBindViewHolder(@NonNull Cell cell, int position) {
        // cell.itemView is the binder's own cardView, so the binder fills the card it built.
        cell.holder.bindData(cell.itemView, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
