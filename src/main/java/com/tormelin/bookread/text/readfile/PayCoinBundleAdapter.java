package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.common.view.CountdownView;
import com.tormelin.localprice.LocalPriceHelper;
import com.tormelin.netprotocol.data.ChargeItem_3707;
import com.tormelin.pay.CoinItemAdapter;
import com.tormelin.resources.ResourceUtils;
import com.tormelin.widgets.CustomCountDowView;
import com.tormelin.zone.adapter.TextItemAdapter;
import com.tormelin.zone.adapter.creator.ViewHolderExposeCallBack;

/**
 * The pay panel's coin bundles. Three sentinel items stand for slots that are not bundles:
 * MORE_ITEM (a full row opening the coin shop), MORE_ITEM_SMALL (the shop entry in one slot) and
 * EMPTY_ITEM (a blank slot). Page style 2 shows each bundle compactly (title and price).
 */
public class PayCoinBundleAdapter extends TextItemAdapter<ChargeItem_3707, PayCoinBundleAdapter.BaseCoinViewHolder> {
    public static final ChargeItem_3707 MORE_ITEM = new ChargeItem_3707();
    public static final ChargeItem_3707 MORE_ITEM_SMALL = new ChargeItem_3707();
    public static final ChargeItem_3707 EMPTY_ITEM = new ChargeItem_3707();
    public static final int VIEW_TYPE_COIN = 0;
    public static final int VIEW_TYPE_FULL_ROW = 1;

    public int pageStyle;
    public CountdownView.CountDownListener<CustomCountDowView> countDownListener;

    public PayCoinBundleAdapter(Context context, ViewHolderExposeCallBack<BaseCoinViewHolder> exposeCallBack) {
        super(context, exposeCallBack);
    }

    /** The size of a bundle's view (wrapping its text by default). */
    public ViewGroup.LayoutParams getItemLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected RecyclerView.LayoutParams itemLayoutParams() {
        return new RecyclerView.LayoutParams(getItemLayoutParams());
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) == MORE_ITEM ? VIEW_TYPE_FULL_ROW : VIEW_TYPE_COIN;
    }

    @Override
    protected CharSequence textOf(ChargeItem_3707 item) {
        if (item == MORE_ITEM || item == MORE_ITEM_SMALL) {
            return ResourceUtils.getString(R.string.pay_more_charge);
        }
        if (item == EMPTY_ITEM) {
            return "";
        }
        if (pageStyle == 2) {
            return (item.title == null ? "" : item.title) + "\n" + LocalPriceHelper.INSTANCE.getPriceText(item.priceText, item.itemId, item.code);
        }
        return CoinItemAdapter.describe(item);
    }

    @Override
    protected BaseCoinViewHolder newHolder(TextView view) {
        return new BaseCoinViewHolder(view);
    }

    public void setPageStyle(int pageStyle) {
        if (this.pageStyle != pageStyle) {
            this.pageStyle = pageStyle;
            notifyDataSetChanged();
        }
    }

    /** Told of a tap on a bundle (its view's tag is the item). */
    public void setCoinClickListener(android.view.View.OnClickListener listener) {
        setItemClickListener(listener);
    }

    public void setCountDownListener(CountdownView.CountDownListener<CustomCountDowView> listener) {
        this.countDownListener = listener;
    }

    public static class BaseCoinViewHolder extends TextItemAdapter.TextHolder<ChargeItem_3707> {
        public BaseCoinViewHolder(TextView itemView) {
            super(itemView);
        }
    }
}
