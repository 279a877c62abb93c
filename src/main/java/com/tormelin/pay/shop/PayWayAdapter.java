/*
 * Makes each ThirdPayInfo a text tab labelled with its title, with the payment channel on a second
 * line when that is enabled.
 */
package com.tormelin.pay.shop;

import android.content.Context;
import android.widget.TextView;

import com.tormelin.netprotocol.data.ThirdPayInfo;
import com.tormelin.zone.adapter.TextItemAdapter;
import com.tormelin.zone.adapter.creator.ViewHolderExposeCallBack;

/** The ways to pay as tabs; showChannel adds the channel's name under the title. */
public class PayWayAdapter extends TextItemAdapter<ThirdPayInfo, PayWayAdapter.PayTabViewHolder> {
    /**
     * Fixed at construction, so switching it needs a new adapter.
     */
    private final boolean showChannel;

    public PayWayAdapter(Context context, boolean showChannel, ViewHolderExposeCallBack<PayTabViewHolder> exposeCallBack) {
        super(context, exposeCallBack);
        this.showChannel = showChannel;
    }

    @Override
    protected CharSequence textOf(ThirdPayInfo item) {
        // A null channel falls back to the title alone even when showChannel is set; e.g. title
        // "Card" and channel "Visa" give "Card\nVisa".
        return showChannel && item.payment_Channel != null ? item.title + "\n" + item.payment_Channel : item.title;
    }

    @Override
    protected PayTabViewHolder newHolder(TextView view) {
        return new PayTabViewHolder(view);
    }

    public static class PayTabViewHolder extends TextItemAdapter.TextHolder<ThirdPayInfo> {
        public PayTabViewHolder(TextView itemView) {
            super(itemView);
        }
    }
}
