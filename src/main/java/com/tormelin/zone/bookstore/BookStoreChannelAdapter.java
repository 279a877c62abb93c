package com.tormelin.zone.bookstore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a store page. Each row's view type (BookStoreData1.getViewType) picks its holder
 * class through StoreViewType; a type without a holder shows as an empty row.
 */
public class BookStoreChannelAdapter extends RecyclerView.Adapter<BookStoreChannelAdapter.ViewHolder<BookStoreData1>> {

    /** What the rows ask of the page they are on. */
    public interface Listener {
        /** The end of the rows was reached (the footer row was bound). */
        void onLoadMore();

        /** A header's countdown ran out: the page's data is stale. */
        void onCountdownEnd();
    }

    public final Context context;
    public final List<BookStoreData1> rows = new ArrayList<>();
    public Listener listener;

    public BookStoreChannelAdapter(Context context) {
        this.context = context;
    }

    public void setRows(List<BookStoreData1> data) {
        rows.clear();
        rows.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public ViewHolder<BookStoreData1> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Object holder = StoreViewType.createViewHolder(parent.getContext(), viewType);
        if (holder instanceof ViewHolder) {
            return (ViewHolder<BookStoreData1>) holder;
        }
        return new BookStoreDividerViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder<BookStoreData1> holder, int position) {
        holder.adapter = this;
        holder.bind(rows.get(position), position);
    }

    /** A row of the store page, made from a Context (StoreViewType builds them by reflection). */
    public abstract static class ViewHolder<D> extends RecyclerView.ViewHolder {
        public D data;
        public BookStoreChannelAdapter adapter;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        public D getData() {
            return data;
        }

        public final void bind(D data, int position) {
            this.data = data;
            onBind(data, position);
        }

        protected abstract void onBind(D data, int position);

        /** Reports the row's exposure while it is on screen. */
        public void expose() {
        }
    }

    /** A row that shows one book of a block (styles A1 to A5). */
    public static class BookRowViewHolder extends ViewHolder<BookStoreData1> {
        public final Book1ViewHolder book;

        public BookRowViewHolder(Context context) {
            this(context, new android.widget.FrameLayout(context));
        }

        private BookRowViewHolder(Context context, android.widget.FrameLayout frame) {
            super(frame);
            com.tormelin.frame.inflate.AsyncViewStub stub = new com.tormelin.frame.inflate.AsyncViewStub(context, com.tormelin.R.layout.store_book_item);
            frame.addView(stub);
            book = new Book1ViewHolder(stub);
            book.disableAsyncLoad();
            book.setClickListener(new BookInfoViewDtoClickListener(new BookInfoViewDtoClickListener.BookDataWrap(this)));
        }

        @Override
        protected void onBind(BookStoreData1 data, int position) {
            ProtocolData.BookInfoViewDto info = data.getBookInfo();
            book.setData(info);
        }

        @Override
        public void expose() {
            book.expose();
        }
    }
}
