package com.tormelin.bookdetail.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.analytics.AnalyticsManager;
import com.tormelin.common.view.CountdownView;
import com.tormelin.netprotocol.data.DetailActiveDataDto;
import com.tormelin.widgets.CustomCountDowView;

/**
 * The discount tip over a buy entry: the prompt, a divider and the discount's countdown. When the
 * countdown ends the tip hides (autoHidden) and countDownListener hears of it.
 */
public class TipsDiscountViewHolder implements CountdownView.CountDownListener<CustomCountDowView> {
    private final View layout;
    private final TextView text;
    private final ImageView divider;
    private final CustomCountDowView countDown;
    private boolean autoHidden;

    public CountdownView.CountDownListener<CustomCountDowView> countDownListener;
    public boolean showDivider = true;
    /** Shown on the book detail page (reports name the page). */
    public boolean isDetailPage;

    public TipsDiscountViewHolder(View layout, TextView text, ImageView divider, CustomCountDowView countDown) {
        this.layout = layout;
        this.text = text;
        this.divider = divider;
        this.countDown = countDown;
        countDown.setOnCountdownListener(1000, this);
    }

    /** No prompt hides the tip; the countdown shows only while the offer still runs. */
    public void showTips(String prompt, DetailActiveDataDto activeData, boolean autoHidden) {
        this.autoHidden = autoHidden;
        countDown.stop();
        if (TextUtils.isEmpty(prompt)) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        text.setText(prompt);
        divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        long left = activeData == null ? 0 : activeData.localEndTime - System.currentTimeMillis();
        if (left > 0) {
            countDown.setVisibility(View.VISIBLE);
            countDown.start(left);
        } else {
            countDown.setVisibility(View.GONE);
        }
    }

    public void reportExpose() {
        if (layout.getVisibility() == View.VISIBLE) {
            AnalyticsManager.getInstance().logEvent("discount_tip_expose", isDetailPage ? "detail" : "reader");
        }
    }

    @Override
    public void onTick(CustomCountDowView view, long millisLeft) {
        if (countDownListener != null) {
            countDownListener.onTick(view, millisLeft);
        }
    }

    @Override
    public void onEnd(CustomCountDowView view) {
        countDown.setVisibility(View.GONE);
        if (autoHidden) {
            layout.setVisibility(View.GONE);
        }
        if (countDownListener != null) {
            countDownListener.onEnd(view);
        }
    }
}
