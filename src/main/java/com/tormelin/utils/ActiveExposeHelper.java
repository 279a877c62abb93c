package com.tormelin.utils;

import android.text.TextUtils;
import android.view.View;

import com.tormelin.R;
import com.tormelin.analytics.AnalyticsManager;
import com.tormelin.common.view.CountdownView;
import com.tormelin.netprotocol.data.ActiveData;
import com.tormelin.recharge.ActiveDataHelper;

/**
 * A card's limited-time activity: its countdown (shown while the activity runs) and its exposure
 * report (once per activity shown on a countdown).
 */
public class ActiveExposeHelper {

    /** Shows the time left and counts down, or hides the countdown when no activity runs. */
    public static void bindActiveCountdown(ActiveData data, CountdownView countdown) {
        if (data != null && data.localActEndTime <= 0 && data.actLeftTime > 0) {
            // The seconds the server gave count from the first time the card is shown.
            data.localActEndTime = System.currentTimeMillis() + data.actLeftTime * 1000L;
        }
        long left = ActiveDataHelper.isRunning(data) ? data.localActEndTime - System.currentTimeMillis() : 0;
        countdown.setVisibility(left > 0 ? View.VISIBLE : View.GONE);
        if (left > 0) {
            countdown.start(left);
        } else {
            countdown.stop();
        }
    }

    /** Reports the running activity as exposed, unless the countdown already showed this one. */
    public static void bindActiveExpose(ActiveData data, CountdownView countdown) {
        if (!ActiveDataHelper.isRunning(data) || TextUtils.isEmpty(data.costKey)
                || data.costKey.equals(countdown.getTag(R.id.active_exposed_key))) {
            return;
        }
        countdown.setTag(R.id.active_exposed_key, data.costKey);
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("cost_key", data.costKey);
        AnalyticsManager.getInstance().onEvent(countdown.getContext(), "active_exposure", bundle);
    }
}
