package com.tormelin.recharge;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormelin.netprotocol.data.ActiveData;
import com.tormelin.netprotocol.data.CardInfo;
import com.tormelin.netprotocol.data.StraightDownDto;

/**
 * The recharge dialog's card panel (the card offered: its title and what it gives at once), and
 * what an item's activity shows while it runs (price cut, tip).
 */
public class ActiveDataHelper {
    private final TextView view;

    public ActiveDataHelper(TextView view) {
        this.view = view;
    }

    /** Shows the card; hidden without one. */
    public void setData(CardInfo card) {
        if (card == null) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        String gift = card.getRealRemark();
        view.setText(TextUtils.isEmpty(gift) ? card.title : card.title + "\n" + gift);
    }

    /** Whether the activity still runs (by its end time, else by the seconds the server gave). */
    public static boolean isRunning(ActiveData data) {
        if (data == null) {
            return false;
        }
        if (data.localActEndTime > 0) {
            return data.localActEndTime > System.currentTimeMillis();
        }
        return data.actLeftTime > 0;
    }

    /** The activity's price cut while it runs. */
    public static StraightDownDto getStraightDown(ActiveData.IActive item) {
        ActiveData data = item.getActiveData();
        return isRunning(data) ? data.straightDown : null;
    }

    /** The activity's tip while it runs ("" otherwise). */
    public static String getTipStr(ActiveData.IActive item) {
        ActiveData data = item.getActiveData();
        return isRunning(data) && data.tipStr != null ? data.tipStr : "";
    }

    public static boolean isTipNewStyle(ActiveData.IActive item) {
        ActiveData data = item.getActiveData();
        return data != null && data.tipNewStyle;
    }
}
