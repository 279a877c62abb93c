/*
 * Hosts a ViewPager2 whose pages come from an inner adapter, one per channel frame, each page
 * being a container with an AsyncViewStub and a frame holder chosen by pageType. Bound holders are
 * indexed by position so a page selection can find its holder, and showPage moves the active flag
 * from the old holder to the new one. Holder events pass through frameListener, which marks a
 * frame's load start before relaying each event to the listener set from outside.
 */
package com.tormelin.zone;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.tormelin.R;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.bookstore.BookStore141ViewHolder;
import com.tormelin.zone.bookstore.BookStore143ViewHolder;
import com.tormelin.zone.bookstore.BookStore144ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's channel pages side by side. Each channel's pageType (141, 143 or 144) picks its
 * page holder; the page shown is marked ready and active, and refreshes when its data is stale.
 */
public class BookStoreLayout extends FrameLayout {

    public interface OnBookStoreListener {
        void onLoadStart(BookStoreFrameViewHolder<?> holder);

        void onLoadFinish(BookStoreFrameViewHolder<?> holder);

        void onDataLoaded(BookStoreFrameViewHolder<?> holder);

        void onRefresh();

        void onContentScrolled(BookStoreFrameViewHolder<?> holder);
    }

    /** A style page with nothing to show. */
    public static boolean isEmptyPage(ProtocolData.Response_8001 response) {
        return response == null || response.formList == null || response.formList.isEmpty();
    }

    public final ViewPager2 pager;
    private final List<BookStoreFrame> frames = new ArrayList<>();
    /**
     * Maps an adapter position to the frame holder last bound there; a holder sits under at most
     * one position, because binding removes its older entry first.
     */
    private final SparseArray<BookStoreFrameViewHolder<?>> boundHolders = new SparseArray<>();
    /**
     * One pool shared by every holder that createHolder makes through its default case.
     */
    private final RecyclerView.RecycledViewPool rowPool = new RecyclerView.RecycledViewPool();
    /**
     * The holder marked active; null until a bound page is selected or a holder is bound at the
     * pager's current item.
     */
    private BookStoreFrameViewHolder<?> shownHolder;
    private OnBookStoreListener listener;

    private final OnBookStoreListener frameListener = new OnBookStoreListener() {
        @Override
        public void onLoadStart(BookStoreFrameViewHolder<?> holder) {
            // The frame gets its load-start mark before the outer listener hears of it, and a
            // holder with no data is still relayed.
            BookStoreFrame frame = holder.getData();
            if (frame != null) {
                frame.markLoadStart();
            }
            if (listener != null) {
                listener.onLoadStart(holder);
            }
        }

        @Override
        public void onLoadFinish(BookStoreFrameViewHolder<?> holder) {
            if (listener != null) {
                listener.onLoadFinish(holder);
            }
        }

        @Override
        public void onDataLoaded(BookStoreFrameViewHolder<?> holder) {
            if (listener != null) {
                listener.onDataLoaded(holder);
            }
        }

        @Override
        public void onRefresh() {
            if (listener != null) {
                listener.onRefresh();
            }
        }

        @Override
        public void onContentScrolled(BookStoreFrameViewHolder<?> holder) {
            if (listener != null) {
                listener.onContentScrolled(holder);
            }
        }
    };

    public BookStoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager2(context);
        pager.setAdapter(new PageAdapter());
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Finds no holder when the page is selected before it is bound; onBindViewHolder
                // then shows it once it is bound at the current item.
                showPage(boundHolders.get(position));
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnBookStoreListener(OnBookStoreListener listener) {
        this.listener = listener;
    }

    public void setFrames(List<BookStoreFrame> newFrames) {
        frames.clear();
        frames.addAll(newFrames);
        // Rebinds the pages; whichever holder is bound at the pager's current index becomes the
        // shown one in onBindViewHolder.
        pager.getAdapter().notifyDataSetChanged();
    }

    public void setCurrentItem(int index) {
        // Jumps without a smooth scroll; the page change callback then calls showPage.
        pager.setCurrentItem(index, false);
    }

    public BookStoreFrameViewHolder<?> getShownHolder() {
        return shownHolder;
    }

    /** Refreshes the page shown when its data is stale (e.g. when the store comes back). */
    public void refreshIfNeeded() {
        if (shownHolder != null) {
            shownHolder.refreshIfNeeded();
        }
    }

    private void showPage(BookStoreFrameViewHolder<?> holder) {
        // Selecting the holder already shown, or a position with no bound holder yet, changes
        // nothing.
        if (holder == null || holder == shownHolder) {
            return;
        }
        if (shownHolder != null) {
            shownHolder.active = false;
            shownHolder.onHide();
        }
        shownHolder = holder;
        holder.active = true;
        holder.markReady();
        holder.onDetached();
    }

    private BookStoreFrameViewHolder<?> createHolder(int pageType) {
        switch (pageType) {
            case 143:
                return new BookStore143ViewHolder();
            case 144:
                return new BookStore144ViewHolder();
            default:
                // Any pageType other than 143 or 144, 141 included, gets this holder, and layoutOf
                // uses the same default so holder and layout always match.
                return new BookStore141ViewHolder(rowPool);
        }
    }

    private static int layoutOf(int pageType) {
        switch (pageType) {
            case 143:
                return R.layout.layout_book_store_item3;
            case 144:
                return R.layout.layout_book_store_item4;
            default:
                return R.layout.layout_book_store_item1;
        }
    }

    private static class PageViewHolder extends RecyclerView.ViewHolder {
        final BookStoreFrameViewHolder<?> frameHolder;

        PageViewHolder(FrameLayout container, BookStoreFrameViewHolder<?> frameHolder) {
            super(container);
            this.frameHolder = frameHolder;
        }
    }

    private class PageAdapter extends RecyclerView.Adapter<PageViewHolder> {
        @Override
        public int getItemCount() {
            return frames.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The channel's pageType is the view type, so pages of one type reuse each other's
            // containers and holders.
            return frames.get(position).channel.pageType;
        }

        @NonNull
        @Override
        public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The container is built here, while the page's own layout is left to the stub, picked
            // by the same view type.
            FrameLayout container = new FrameLayout(parent.getContext());
            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            AsyncViewStub stub = new AsyncViewStub(parent.getContext(), layoutOf(viewType));
            container.addView(stub, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            BookStoreFrameViewHolder<?> holder = createHolder(viewType);
            holder.setViewStub(stub);
            holder.disableAsyncLoad();
            holder.setListener(frameListener);
            return new PageViewHolder(container, holder);
        }

        @Override
        public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
            // A recycled holder may still be listed under its previous position; removing it first
            // keeps a page selection from reaching a holder that now shows another frame.
            for (int i = boundHolders.size() - 1; i >= 0; i--) {
                if (boundHolders.valueAt(i) == holder.frameHolder) {
                    boundHolders.removeAt(i);
                }
            }
            boundHolders.put(position, holder.frameHolder);
            holder.frameHolder.bindWithPosition(frames.get(position), position);
            // A holder rebound at the current item is shown again: clearing shownHolder first
            // stops showPage from skipping it as already shown, so it is marked ready for its new
            // frame.
            if (position == pager.getCurrentItem()) {
                if (shownHolder == holder.frameHolder) {
                    shownHolder = null;
                }
                showPage(holder.frameHolder);
            }
        }

        @Override
        public void onViewAttachedToWindow(@NonNull PageViewHolder holder) {
            // Relayed to the frame holder each time its page enters the window.
            holder.frameHolder.onAttached();
        }
    }
}
