/*
 * Turns each offer card into a text page of up to three lines (title, remark, price) for a
 * ViewPager2, and acts as the pager's transformer, shrinking the pages beside the current one
 * vertically.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.tormelin.common.view.CountdownView;
import com.tormelin.localprice.LocalPriceHelper;
import com.tormelin.netprotocol.data.CardInfo;
import com.tormelin.widgets.CustomCountDowView;
import com.tormelin.zone.adapter.TextItemAdapter;
import com.tormelin.zone.adapter.creator.ViewHolderExposeCallBack;

/**
 * The pay panel's offer cards (page style 1) as pages: title, what the card gives and its price;
 * the pages beside the current one are drawn smaller. The panel is told after each binding.
 */
public class PayInfoSubAdapter extends TextItemAdapter<CardInfo, PayInfoSubAdapter.PayInfoSubViewHolder>
        implements ViewPager2.PageTransformer {
    /**
     * Stored for the holders; this adapter never calls it itself.
     */
    public final CountdownView.CountDownListener<CustomCountDowView> countDownListener;

    public PayInfoSubAdapter(Context context, CountdownView.CountDownListener<CustomCountDowView> countDownListener,
                             ViewHolderExposeCallBack<PayInfoSubViewHolder> exposeCallBack, ViewParagraph.ViewUpdateListener updateListener) {
        super(context, exposeCallBack);
        this.countDownListener = countDownListener;
        setUpdateListener(updateListener);
    }

    @Override
    protected CharSequence textOf(CardInfo item) {
        // A null title starts the text empty, and a remark adds a line only when non-empty.
        StringBuilder text = new StringBuilder(item.title == null ? "" : item.title);
        String remark = item.getRealRemark();
        if (!TextUtils.isEmpty(remark)) {
            text.append('\n').append(remark);
        }
        String price = LocalPriceHelper.INSTANCE.getPriceText(item.title, item.getReferItemId(), item.code,
                item.priceTitleFloat, item.getActualPriceYuan(), true);
        // A price text that is empty, or that comes back equal to the title, adds no line, so the
        // title is never shown twice.
        if (!TextUtils.isEmpty(price) && !price.equals(item.title)) {
            text.append('\n').append(price);
        }
        return text;
    }

    @Override
    protected RecyclerView.LayoutParams itemLayoutParams() {
        // ViewPager2 needs its pages to fill it.
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected PayInfoSubViewHolder newHolder(TextView view) {
        return new PayInfoSubViewHolder(view);
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        // Example: position 0 keeps scale 1, position 0.5 gives 0.95, and any position beyond ±1
        // stays at 0.9.
        float scale = 1f - Math.min(1f, Math.abs(position)) * 0.1f;
        page.setScaleY(scale);
    }

    public static class PayInfoSubViewHolder extends TextItemAdapter.TextHolder<CardInfo> {
        public PayInfoSubViewHolder(TextView itemView) {
            super(itemView);
        }
    }
}
