/*
 * Builds the zone's title, countdown and bundle list into the given container on the first bind
 * with data, then refreshes them on later binds. The public listener fields are read at each
 * event, so they may be set or swapped after binding.
 */
package com.tormelin.pay.shop.actrecharge;

import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.bookread.text.readfile.actrecharge.bean.ActRechargeInfo;
import com.tormelin.bookread.text.readfile.actrecharge.list.ActRechargeListAdapter;
import com.tormelin.common.view.CountdownView;
import com.tormelin.netprotocol.data.ChargeItem_3707;
import com.tormelin.widgets.CustomCountDowView;
import com.tormelin.zone.adapter.creator.AbsRecycleViewHelper;
import com.tormelin.zone.adapter.creator.ViewHolderExposeCallBack;

import java.util.List;

/**
 * The coin shop's activity zone: its title, the time left (countDownListener hears the end) and
 * its bundles; hidden when the zone has none.
 */
public class ShopActRechargeViewHolder {
    public View.OnClickListener itemClickListener;
    public ViewHolderExposeCallBack<ActRechargeListAdapter.ItemViewHolder> itemExposeCallback;
    public CountdownView.CountDownListener<CustomCountDowView> countDownListener;

    private final LinearLayout container;
    private TextView title;
    private CustomCountDowView countdown;
    private RecyclerView list;
    private ActRechargeListAdapter adapter;

    public ShopActRechargeViewHolder(LinearLayout container) {
        this.container = container;
    }

    public void bindData(ActRechargeInfo info) {
        // A null or empty zone only hides the container; views already built are kept for the next
        // bind.
        if (info == null || info.isEmpty()) {
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        // The adapter doubles as the built flag, so the three children are added to the container
        // only once and rebinding never duplicates them.
        if (adapter == null) {
            title = new TextView(container.getContext());
            countdown = new CustomCountDowView(container.getContext(), null);
            list = new RecyclerView(container.getContext());
            list.setLayoutManager(new LinearLayoutManager(container.getContext()));
            // Forwards through the field rather than capturing its value, so a later
            // itemExposeCallback takes effect and a null one is ignored.
            adapter = new ActRechargeListAdapter(container.getContext(), holder -> {
                if (itemExposeCallback != null) {
                    itemExposeCallback.onHolderExpose(holder);
                }
            });
            adapter.setItemClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onClick(v);
                }
            });
            list.setAdapter(adapter);
            container.addView(title);
            container.addView(countdown);
            container.addView(list);
        }
        title.setText(info.title);
        adapter.setDataArray(info.items);
        countdown.setOnCountdownListener(1000, countDownListener);
        // endElapsed is on the elapsedRealtime clock; e.g. an end 90000 ms past now starts a
        // 90-second countdown, while an end already passed hides the countdown and does not start
        // it.
        long left = info.endElapsed - SystemClock.elapsedRealtime();
        countdown.setVisibility(left > 0 ? View.VISIBLE : View.GONE);
        if (left > 0) {
            countdown.start(left);
        }
    }

    public List<ChargeItem_3707> getChargeItems() {
        // Null until the first bind with data has built the adapter.
        return adapter == null ? null : adapter.getItems();
    }

    public void notifyItemsChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void expose() {
        AbsRecycleViewHelper.exposeRecyclerView(list);
    }
}
