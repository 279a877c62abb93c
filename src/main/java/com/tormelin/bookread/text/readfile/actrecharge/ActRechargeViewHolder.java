/*
 * Fills the activity zone from an ActRechargeInfo by handing the inflated view to a coin-shop zone
 * holder created in onCreateView. Clicks and exposures from that holder are forwarded to listeners
 * the owner may set or change at any time. The zone has content only when the info yields at least
 * one line under the onlyOneLine limit. Each bind passes the current countdown listener on, and
 * release walks the view tree to stop the countdowns.
 */
package com.tormelin.bookread.text.readfile.actrecharge;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.tormelin.bookread.text.readfile.actrecharge.bean.ActRechargeInfo;
import com.tormelin.bookread.text.readfile.actrecharge.list.ActRechargeListAdapter;
import com.tormelin.common.view.CountdownView;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.frame.inflate.AsyncViewStubHolder;
import com.tormelin.pay.shop.actrecharge.ShopActRechargeViewHolder;
import com.tormelin.widgets.CustomCountDowView;
import com.tormelin.zone.adapter.creator.ViewHolderExposeCallBack;

/**
 * The pay panel's activity zone (inflated from its stub when the zone has bundles), shown as the
 * coin shop shows it: title, time left and bundles. onlyOneLine: the zone takes a single line of
 * the panel.
 */
public class ActRechargeViewHolder extends AsyncViewStubHolder<ActRechargeInfo> {
    public final boolean onlyOneLine;
    public View.OnClickListener clickListener;
    public ViewHolderExposeCallBack<ActRechargeListAdapter.ItemViewHolder> exposeListener;
    public CountdownView.CountDownListener<CustomCountDowView> countDownListener;
    private ShopActRechargeViewHolder zone;

    public ActRechargeViewHolder(AsyncViewStub stub, boolean onlyOneLine) {
        super(stub);
        this.onlyOneLine = onlyOneLine;
        disableAsyncLoad();
    }

    public void bindData(ActRechargeInfo info) {
        setData(info);
    }

    @Override
    public boolean hasContent(ActRechargeInfo info) {
        return info != null && info.countLines(onlyOneLine) > 0;
    }

    @Override
    public void onCreateView(@NonNull View view) {
        zone = new ShopActRechargeViewHolder((LinearLayout) view);
        // The lambdas read the fields when an event happens, so listeners set after the view is
        // created still receive events; a null listener drops the event.
        zone.itemClickListener = v -> {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        };
        zone.itemExposeCallback = holder -> {
            if (exposeListener != null) {
                exposeListener.onHolderExpose(holder);
            }
        };
    }

    @Override
    public void onBindView(View view, ActRechargeInfo info) {
        // Set before bindData so the zone holds the listener that is current at this bind.
        zone.countDownListener = countDownListener;
        zone.bindData(info);
    }

    public boolean isInflated() {
        // True only while the view exists and is VISIBLE; a zone that is inflated but hidden gives
        // false.
        return hasView() && getView().getVisibility() == View.VISIBLE;
    }

    @Override
    public void onExposed() {
        // zone stays null until onCreateView has run, so an exposure before then does nothing.
        if (zone != null) {
            zone.expose();
        }
    }

    /** The zone's countdown stops with the panel. */
    public void release() {
        if (hasView()) {
            stopCountdowns(getView());
        }
    }

    private static void stopCountdowns(View view) {
        // Depth-first search: a CountdownView is stopped and its own children are not searched
        // further.
        if (view instanceof CountdownView) {
            ((CountdownView) view).stop();
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                stopCountdowns(group.getChildAt(i));
            }
        }
    }
}
