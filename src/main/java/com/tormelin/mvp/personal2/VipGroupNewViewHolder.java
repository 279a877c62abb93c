/*
 * Fills a ViewStub-backed card that shows a coin total, a struck-through original amount, an
 * optional bonus percentage and a countdown bound to the card's activity data. onCreateView caches
 * the child views and wires the click and countdown listeners. onBindView fills those views and
 * stores the card as a tag on goButton, the root and the countdown. A click on the root reads that
 * tag back from goButton to dispatch the card's action and report the click.
 */
package com.tormelin.mvp.personal2;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.analytics.EventReporter;
import com.tormelin.bookshelf.ViewStubHolder;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.view.CountdownView;
import com.tormelin.zone.ndaction.ActionDispatcher;
import com.tormelin.mainutil.tutil.Utils;
import com.tormelin.netprotocol.data.NewCardInfo;
import com.tormelin.utils.ActiveExposeHelper;
import com.tormelin.widgets.CustomCountDowView;

/**
 * 占惠首充
 */
public class VipGroupNewViewHolder extends ViewStubHolder<NewCardInfo> implements View.OnClickListener {

    public CustomCountDowView countDownView;
    public TextView goButton;
    public TextView coinsText;
    public TextView originalCoinsText;
    public TextView percentText;
    public TextView msgText;
    public View goBackgroundView;
    /**
     * Supplied by the creator and attached to countDownView in onCreateView with an interval of
     * 1000.
     */
    public CountdownView.CountDownListener countDownListener;

    public VipGroupNewViewHolder(ViewStub stub, CountdownView.CountDownListener countDownListener){
        super(stub);
        this.countDownListener = countDownListener;
    }

    @Override
    public void onCreateView(View root) {
        countDownView = root.findViewById(R.id.count_down);
        goButton = root.findViewById(R.id.txt_go);
        coinsText = root.findViewById(R.id.txt_coins);
        originalCoinsText = root.findViewById(R.id.txt_coins_origin);
        percentText = root.findViewById(R.id.txt_percent);
        msgText = root.findViewById(R.id.txt_msg);
        goBackgroundView = root.findViewById(R.id.bg_txt_go);

        // ORs strike-through into the paint's existing flags, so flags already set on the text
        // stay on.
        originalCoinsText.getPaint().setFlags(originalCoinsText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Within this class, only the root is given this holder as its click listener.
        root.setOnClickListener(this);
        countDownView.setOnCountdownListener(1000, countDownListener);
    }

    @Override
    public void onBindView(View root, NewCardInfo data) {
        coinsText.setText(String.valueOf(data.total));
        msgText.setText(data.title);

        originalCoinsText.setText(String.valueOf(data.totalOrigin));
        // Shown only when totalOrigin is non-zero and differs from total. For example, total 60
        // with totalOrigin 100 shows it, while totalOrigin 60 or 0 hides it.
        originalCoinsText.setVisibility(data.totalOrigin != 0 && data.totalOrigin != data.total ? View.VISIBLE : View.GONE);

        goButton.setText(data.btnName);

        // An empty bonusProportion hides percentText without clearing its old text; otherwise the
        // text is shown as given.
        boolean isEmpty = StringUtil.isEmpty(data.bonusProportion);
        percentText.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        if (!isEmpty) {
            percentText.setText(data.bonusProportion);
        }

        //处理下活动相关的展示
        ActiveExposeHelper.bindActiveCountdown(data.activeData,countDownView);
        ActiveExposeHelper.bindActiveExpose(data.activeData,countDownView);

        // The same card is tagged on three views, but onClick reads only goButton's tag, so a
        // click before the first bind finds no tag and does nothing.
        goButton.setTag(R.id.style_click_wrap_data, data);
        root.setTag(R.id.style_click_wrap_data, data);
        countDownView.setTag(R.id.style_click_wrap_data, data);
    }

    public void expose() {
        // Reports exposure of the holder's view under a fixed label, the same label onClick uses
        // for click reports.
        EventReporter.getInstance().reportExpose(view,"\u9605\u5e01\u798f\u5229\u5305");
    }

    @Override
    public void onClick(View v) {
        // Returns early when Utils.isClickAllowed rejects this view id with 1000. No action runs and no
        // click is reported.
        if (!Utils.isClickAllowed(v.getId(), 1000)) return;

        // The tag is read from goButton whichever view was clicked, and the action opens relative
        // to the clicked view. A missing tag, or a tag that is not a NewCardInfo, means no
        // dispatch and no report.
        Object tag = goButton.getTag(R.id.style_click_wrap_data);
        if (tag instanceof NewCardInfo) {
            ActionDispatcher.open(v, ((NewCardInfo) tag).ndAction, null);
            EventReporter.getInstance().reportClick(view,"\u9605\u5e01\u798f\u5229\u5305");
        }
    }
}
