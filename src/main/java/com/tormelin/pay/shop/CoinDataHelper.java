package com.tormelin.pay.shop;

import android.os.Bundle;
import android.view.View;

import com.tormelin.analytics.AnalyticsManager;
import com.tormelin.netprotocol.data.ThirdPayInfo;

/** Reports the coin shop's ways to pay: seen (exposure) or tapped, on a page. */
public class CoinDataHelper {
    public static void trackPayWay(View view, ThirdPayInfo payInfo, String page, boolean exposure) {
        if (view == null || payInfo == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("page", page);
        bundle.putInt("pay_code", payInfo.code);
        bundle.putString("sensors_data", payInfo.sensorsData);
        AnalyticsManager.getInstance().onEvent(view.getContext(), exposure ? "pay_way_exposure" : "pay_way_click", bundle);
    }
}
