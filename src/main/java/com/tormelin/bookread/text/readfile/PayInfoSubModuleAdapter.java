/*
 * Shows sub modules as pager pages, picking one holder type per module style: the view type is the
 * module's style, and onCreateViewHolder maps it to a VIP, free-card, watch-ad or plain-text
 * holder. Each page is a full-size frame wrapping an AsyncViewStub for the holder's layout, and
 * the holder's inner view holder is made once, when the page is created. On each bind the adapter
 * records the position in the holder and puts its item click listener on the page. The adapter
 * also fades pages beside the current one through its page transformer.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.tormelin.R;
import com.tormelin.analytics.Exposable;
import com.tormelin.common.view.CountdownView;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.netprotocol.data.SubscribeModule;
import com.tormelin.resources.ResourceUtils;
import com.tormelin.widgets.CustomCountDowView;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;
import com.tormelin.zone.adapter.creator.ViewHolderExposeCallBack;

/**
 * The pay panel's sub modules (page style 2) as pages, one holder per module: the module's view is
 * inflated from its layout in the page (an AsyncViewStub); taps go to the item click listener with
 * the module and its position as tags.
 */
public class PayInfoSubModuleAdapter extends AbsRecycleViewAdapter<SubscribeModule, PayInfoSubModuleAdapter.PayInfoSubModuleHolder<?>>
        implements ViewPager2.PageTransformer {
    public final CountdownView.CountDownListener<CustomCountDowView> countDownListener;
    public final ViewHolderExposeCallBack<PayInfoSubModuleHolder<?>> exposeCallBack;
    /**
     * Read only when a VIP holder is created, so it must be set before the pager makes its pages;
     * holders made earlier keep the listener they got.
     */
    public ChapterPayVipAbsViewHolder.VipItemClickListener vipClickListener;

    public PayInfoSubModuleAdapter(Context context, ViewParagraph.ViewUpdateListener updateListener,
                                   CountdownView.CountDownListener<CustomCountDowView> countDownListener,
                                   ViewHolderExposeCallBack<PayInfoSubModuleHolder<?>> exposeCallBack) {
        super(context);
        this.countDownListener = countDownListener;
        this.exposeCallBack = exposeCallBack;
        setUpdateListener(updateListener);
    }

    public void setVipClickListener(ChapterPayVipAbsViewHolder.VipItemClickListener listener) {
        this.vipClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Styles 1, 3 and 4 have their own holders; any other style, such as 0, 2 or 5, falls to
        // the text holder.
        return getItem(position).style;
    }

    @NonNull
    @Override
    public PayInfoSubModuleHolder<?> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new PayInfoSubModuleStoreVipHolder(parent.getContext(), R.layout.layout_chapter_pay_new_vip, countDownListener, false,
                        exposeCallBack, vipClickListener);
            case 3:
                return new CardFreeModuleHolder(parent.getContext(), countDownListener, exposeCallBack);
            case 4:
                return new PayInfoSubModuleWatchAdHolder(parent.getContext(), R.layout.layout_chapter_sub_module_watch_ad, countDownListener, false,
                        exposeCallBack);
            default:
                return new TextModuleHolder(parent.getContext(), countDownListener, exposeCallBack);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PayInfoSubModuleHolder<?> holder, int position) {
        // Recorded before the base bind so the holder's getDataPosition reflects this bind.
        holder.position = position;
        super.onBindViewHolder(holder, position);
        // Set again on every bind, so the page always carries the adapter's current item click
        // listener.
        holder.itemView.setOnClickListener(itemClickListener);
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        // Example: position 0 keeps alpha 1, position 0.5 gives 0.85, and any position beyond ±1
        // stays at 0.7.
        page.setAlpha(1f - Math.min(1f, Math.abs(position)) * 0.3f);
    }

    /**
     * One page: the module's view inside a frame, made from the layout by createViewHolder when the
     * page is created.
     */
    public abstract static class PayInfoSubModuleHolder<V> extends AbsRecycleViewHolder<SubscribeModule> implements Exposable {
        public final V viewHolder;
        public final CountdownView.CountDownListener<CustomCountDowView> countDownListener;
        public final boolean isGirl;
        public ViewHolderExposeCallBack<PayInfoSubModuleHolder<?>> exposeCallBack;
        /**
         * Written by the adapter on each bind and read back through getDataPosition.
         */
        int position;

        public PayInfoSubModuleHolder(Context context, @LayoutRes int layoutId, CountdownView.CountDownListener<CustomCountDowView> countDownListener,
                                      boolean isGirl, ViewHolderExposeCallBack<PayInfoSubModuleHolder<?>> exposeCallBack) {
            super(page(context, layoutId), 0);
            this.countDownListener = countDownListener;
            this.isGirl = isGirl;
            this.exposeCallBack = exposeCallBack;
            // Child 0 is the stub page() added; createViewHolder runs here, before a subclass's
            // constructor body and field initializers, so overrides must not rely on subclass
            // fields.
            this.viewHolder = createViewHolder((AsyncViewStub) ((ViewGroup) itemView).getChildAt(0));
        }

        private static View page(Context context, int layoutId) {
            FrameLayout frame = new FrameLayout(context);
            // ViewPager2 needs every page to fill it; the stub inside fills the width and wraps
            // its content's height.
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            frame.addView(new AsyncViewStub(context, layoutId), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return frame;
        }

        public abstract V createViewHolder(AsyncViewStub asyncViewStub);

        public SubscribeModule getData() {
            return data;
        }

        public int getDataPosition() {
            return position;
        }

        /** The tracking data of the module's item. */
        public abstract String getSensorsData();

        @Override
        public void expose() {
            // Exposure is reported only when a callback is set and the page holds a module.
            if (exposeCallBack != null && data != null) {
                exposeCallBack.onHolderExpose(this);
            }
        }
    }

    /** A free-card module (style 3): its button taps the page. */
    public static class CardFreeModuleHolder extends PayInfoSubModuleHolder<PayInfoSubModuleCardFreeAsyncStubHolder> {
        public CardFreeModuleHolder(Context context, CountdownView.CountDownListener<CustomCountDowView> countDownListener,
                                    ViewHolderExposeCallBack<PayInfoSubModuleHolder<?>> exposeCallBack) {
            super(context, R.layout.layout_chapter_sub_module_card_free, countDownListener, false, exposeCallBack);
            // Taps on the free-card view are passed on as a click on the page, so they reach the
            // adapter's item click listener.
            viewHolder.setClickListener(v -> itemView.performClick());
        }

        @Override
        public PayInfoSubModuleCardFreeAsyncStubHolder createViewHolder(AsyncViewStub asyncViewStub) {
            return new PayInfoSubModuleCardFreeAsyncStubHolder(asyncViewStub, null);
        }

        @Override
        public void bindData(SubscribeModule module, int position) {
            // The whole module goes to the inner holder.
            viewHolder.setData(module);
        }

        @Override
        public String getSensorsData() {
            SubscribeModule module = getData();
            // Null when there is no module or it holds no free card.
            return module == null || module.cardFree == null ? null : module.cardFree.sensorsData;
        }
    }

    /** A module shown as its text: the offer, banner, free card or video task it holds. */
    public static class TextModuleHolder extends PayInfoSubModuleHolder<TextView> {
        public TextModuleHolder(Context context, CountdownView.CountDownListener<CustomCountDowView> countDownListener,
                                ViewHolderExposeCallBack<PayInfoSubModuleHolder<?>> exposeCallBack) {
            super(context, R.layout.item_pay_sub_module, countDownListener, false, exposeCallBack);
        }

        @Override
        public TextView createViewHolder(AsyncViewStub asyncViewStub) {
            // Inflated at once when the page is created, so the layout's root must be a TextView.
            return (TextView) asyncViewStub.inflate();
        }

        @Override
        public void bindData(SubscribeModule module, int position) {
            viewHolder.setText(textOf(module));
        }

        static CharSequence textOf(SubscribeModule module) {
            // A missing payload for its style, or an unknown style, gives empty text.
            switch (module.style) {
                case 0:
                    return module.newBonus == null ? "" : module.newBonus.title;
                case 1:
                    return module.vip == null ? "" : module.vip.title + "\n" + module.vip.btnText;
                case 2:
                    return module.banner == null ? "" : module.banner.title;
                case 3:
                    return module.cardFree == null ? "" : module.cardFree.subTitle + "\n" + module.cardFree.btnTitle;
                case 5:
                    if (module.videoFreeCard == null) {
                        return "";
                    }
                    // Example: a task with 1 of 3 videos watched shows its title, then the watch
                    // or claim text (claim once freeReceive is set), two spaces and 1/3.
                    return module.videoFreeCard.title + "\n" + ResourceUtils.getString(module.videoFreeCard.freeReceive
                            ? R.string.pay_free_card_claim : R.string.pay_free_card_watch)
                            + "  " + module.videoFreeCard.watchedVideoCount + "/" + module.videoFreeCard.videoCount;
                default:
                    return "";
            }
        }

        @Override
        public String getSensorsData() {
            SubscribeModule module = getData();
            if (module == null) {
                return null;
            }
            // Bonus tracking data comes first; otherwise the VIP's, and null when neither is
            // present.
            if (module.newBonus != null) {
                return module.newBonus.rechargeSensorsData;
            }
            return module.vip == null ? null : module.vip.rechargeSensorsData;
        }
    }
}
