/*
 * Lists an activity zone's coin bundles as text items, each labelled with the coin list's
 * description of the bundle. The expose callback given by the owner is passed through to the
 * shared text-item adapter, which uses it for its holders.
 */
package com.tormelin.bookread.text.readfile.actrecharge.list;

import android.content.Context;
import android.widget.TextView;

import com.tormelin.netprotocol.data.ChargeItem_3707;
import com.tormelin.pay.CoinItemAdapter;
import com.tormelin.zone.adapter.TextItemAdapter;
import com.tormelin.zone.adapter.creator.ViewHolderExposeCallBack;

/** The coin bundles of an activity zone, shown as the coin list shows them. */
public class ActRechargeListAdapter extends TextItemAdapter<ChargeItem_3707, ActRechargeListAdapter.ItemViewHolder> {

    public ActRechargeListAdapter(Context context, ViewHolderExposeCallBack<ItemViewHolder> exposeCallBack) {
        super(context, exposeCallBack);
    }

    @Override
    protected CharSequence textOf(ChargeItem_3707 item) {
        // The label comes from CoinItemAdapter.describe, so bundles here share the coin list's
        // wording.
        return CoinItemAdapter.describe(item);
    }

    @Override
    protected ItemViewHolder newHolder(TextView view) {
        return new ItemViewHolder(view);
    }

    public static class ItemViewHolder extends TextItemAdapter.TextHolder<ChargeItem_3707> {
        public ItemViewHolder(TextView itemView) {
            super(itemView);
        }
    }
}
