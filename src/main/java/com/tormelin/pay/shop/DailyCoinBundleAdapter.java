/*
 * Turns each ChargeBonus into the text of a full-size TextView page and, as the pager's
 * PageTransformer, scales and fades pages by their distance from the centre. Setting compact
 * rebuilds every page's text without the day count.
 */
package com.tormelin.pay.shop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.tormelin.localprice.LocalPriceHelper;
import com.tormelin.netprotocol.data.ChargeBonus;
import com.tormelin.zone.adapter.TextItemAdapter;
import com.tormelin.zone.adapter.creator.ViewHolderExposeCallBack;

/**
 * The daily-bonus packages as pages (title, days, price); the pages beside the current one are
 * shown smaller and fainter.
 */
public class DailyCoinBundleAdapter extends TextItemAdapter<ChargeBonus, DailyCoinBundleAdapter.ViewHolder>
        implements ViewPager2.PageTransformer {

    public DailyCoinBundleAdapter(Context context, ViewHolderExposeCallBack<ViewHolder> exposeCallBack) {
        super(context, exposeCallBack);
    }

    public void setBonusClickListener(View.OnClickListener listener) {
        setItemClickListener(listener);
    }

    @Override
    protected CharSequence textOf(ChargeBonus item) {
        // Full text example: title "Week", days 7 gives "Week  x7", then the price on the next
        // line; compact drops the "  x7". The price goes through LocalPriceHelper with the item's
        // id and code.
        if (compact) {
            return item.title + "\n" + LocalPriceHelper.INSTANCE.getPriceText(item.priceText, item.itemId, item.code);
        }
        return item.title + "  x" + item.days + "\n"
                + LocalPriceHelper.INSTANCE.getPriceText(item.priceText, item.itemId, item.code);
    }

    @Override
    protected RecyclerView.LayoutParams itemLayoutParams() {
        // ViewPager2 requires every page to fill it, so both sizes must stay MATCH_PARENT.
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewHolder newHolder(TextView view) {
        return new ViewHolder(view);
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        // Distance is capped at one page: position 0 gives scale 1 and alpha 1, position 0.5 gives
        // 0.925 and 0.8, and anything from ±1 outward stays at 0.85 and 0.6.
        float scale = 1f - Math.min(1f, Math.abs(position)) * 0.15f;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - Math.min(1f, Math.abs(position)) * 0.4f);
    }

    public static class ViewHolder extends TextItemAdapter.TextHolder<ChargeBonus> {
        public ViewHolder(TextView itemView) {
            super(itemView);
        }
    }

    /** Compact pages (the pay panel): the title and the price on one line each, no day count. */
    public boolean compact;

    public void setCompact(boolean compact) {
        this.compact = compact;
        // Rebinds every page so textOf runs again in the new mode.
        notifyDataSetChanged();
    }
}
