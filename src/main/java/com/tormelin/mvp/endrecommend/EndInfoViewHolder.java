/*
 * Shows a Response145 reply in a view that an AsyncViewStub inflates. onCreateView runs first: it
 * finds the description text and the tip and comment panels, and gives both panels one outlined
 * background and this holder as their click listener. onBindView then fills the description from
 * the bound reply. onClick reads that reply again through getData() to open its comment or reward
 * action.
 */
package com.tormelin.mvp.endrecommend;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.frame.inflate.AsyncViewStubHolder;
import com.tormelin.zone.ndaction.ActionDispatcher;
import com.tormelin.mainutil.tutil.Utils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.widgets.GradientDrawableFactory;

public class EndInfoViewHolder extends AsyncViewStubHolder<ProtocolData.Response145> implements View.OnClickListener {

    /**
     * Stays null until onCreateView runs, so onBindView depends on that order.
     */
    public TextView endingDesc;
    public View panelTip;
    public View panelComment;

    public EndInfoViewHolder(AsyncViewStub viewStub) {
        super(viewStub);
        enableAttachWatch();
    }

    @Override
    public void onBindView(View view, ProtocolData.Response145 remark) {
        // An empty or null bookRemark falls back to the show_end_tip string instead of leaving the
        // text blank.
        if (!TextUtils.isEmpty(remark.bookRemark)) {
            endingDesc.setText(remark.bookRemark);
        } else {
            endingDesc.setText(R.string.show_end_tip);
        }
    }

    @Override
    public void onExposed() {

    }

    @Override
    public void onCreateView(@NonNull View view) {
        Context context = view.getContext();
        // 初始化控件
        endingDesc = view.findViewById(R.id.ending_desc);
        panelTip = view.findViewById(R.id.panel_tip);
        panelComment = view.findViewById(R.id.panel_comment);

        // Both panels get this one drawable instance, so any later change to it shows on both.
        GradientDrawable drawable = GradientDrawableFactory.createDrawable(
                context,
                0,
                Color.parseColor("#d8d8d8"),
                Utils.dpToPx(1f),
                com.tormelin.frame.Utils.dpToPx(ApplicationInit.appContext, 22f));
        panelTip.setBackground(drawable);
        panelComment.setBackground(drawable);
        panelTip.setOnClickListener(this);
        panelComment.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Taps that Utils.canClick(id, 800) rejects are dropped before any data is read.
        if (!Utils.canClick(id, 800)) {
            return;
        }
        ProtocolData.Response145 data = getData();
        // Clicks that come before a reply is bound do nothing.
        if (data == null) {
            return;
        }
        if (id == R.id.panel_comment) {
            ActionDispatcher.open(v, data.commentNdAction, null);
            return;
        }
        if (id != R.id.sendreward && id != R.id.panel_tip) {
            return;
        }
        // The reward button and the tip panel run the reward action, once.
        ActionDispatcher.open(v, data.rewardNdAction, null);
    }
}
