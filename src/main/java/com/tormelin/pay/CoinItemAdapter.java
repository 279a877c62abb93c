/*
 * Turns each coin bundle into a single line of text for a list. describe joins the title, the
 * bonus text, the price from LocalPriceHelper and the coupon remark with two spaces between them.
 * The base TextItemAdapter then shows that text in full-width TextView rows, each held by a
 * CoinItemViewHolder.
 */
package com.tormelin.pay;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewGroup;

import com.tormelin.localprice.LocalPriceHelper;
import com.tormelin.netprotocol.data.ChargeItem_3707;
import com.tormelin.zone.adapter.TextItemAdapter;
import com.tormelin.zone.adapter.creator.ViewHolderExposeCallBack;

/** The coin bundles: coins, bonus, price (the store's local price when known) and coupon. */
public class CoinItemAdapter extends TextItemAdapter<ChargeItem_3707, CoinItemAdapter.CoinItemViewHolder> {

    public CoinItemAdapter(Context context, ViewHolderExposeCallBack<CoinItemViewHolder> exposeCallBack) {
        super(context, exposeCallBack);
    }

    /** The item's text: "title  bonus  price  coupon". */
    public static CharSequence describe(ChargeItem_3707 item) {
        // A null title becomes an empty start, so an item with no title, no bonus and a price text
        // of "$0.99" still reads "  $0.99", with the leading separator.
        StringBuilder text = new StringBuilder(item.title == null ? "" : item.title);
        if (!TextUtils.isEmpty(item.giftText)) {
            text.append("  ").append(item.giftText);
        }
        // The price part has no empty check, so it is always appended. It is whatever
        // LocalPriceHelper returns for the server's price text, item id and pay code.
        text.append("  ").append(LocalPriceHelper.INSTANCE.getPriceText(item.priceText, item.itemId, item.code));
        if (!TextUtils.isEmpty(item.couponRemark)) {
            text.append("  ").append(item.couponRemark);
        }
        return text;
    }

    @Override
    protected CharSequence textOf(ChargeItem_3707 item) {
        return describe(item);
    }

    @Override
    protected RecyclerView.LayoutParams itemLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected CoinItemViewHolder newHolder(TextView view) {
        return new CoinItemViewHolder(view);
    }

    public static class CoinItemViewHolder extends TextItemAdapter.TextHolder<ChargeItem_3707> {
        public CoinItemViewHolder(TextView itemView) {
            super(itemView);
        }
    }
}
