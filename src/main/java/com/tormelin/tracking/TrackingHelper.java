/*
 * Packs pay-path fields into a Bundle and sends one named event through AnalyticsManager:
 * "recharge" when a recharge starts and "payment" for the pay itself. Null arguments go into the
 * Bundle as they are.
 */
package com.tormelin.tracking;

import android.content.Context;
import android.os.Bundle;

import com.tormelin.ApplicationInit;
import com.tormelin.analytics.AnalyticsManager;

/**
 * Analytics events of the pay path.
 */
public class TrackingHelper {
    /** A recharge (type: recharge or subscription) about to start, linked to its pay by uuid. */
    public static void trackRecharge(Context context, String itemId, String payChannel, String type, String channel,
                                     String nickname, String bookId, String sensorsData, String uuid) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", itemId);
        bundle.putString("pay_channel", payChannel);
        bundle.putString("recharge_type", type);
        bundle.putString("channel", channel);
        bundle.putString("nickname", nickname);
        bundle.putString("book_id", bookId);
        bundle.putString("sensors_data", sensorsData);
        bundle.putString("uuid", uuid);
        // Reports against the caller's context, unlike trackPayment.
        AnalyticsManager.getInstance().onEvent(context, "recharge", bundle);
    }

    /**
     * sensorsData is passed on raw; it is not parsed here.
     */
    public static void trackPayment(String paySource, String payChannel, String channel, String nickname, String sensorsData) {
        Bundle bundle = new Bundle();
        bundle.putString("pay_source", paySource);
        bundle.putString("pay_channel", payChannel);
        bundle.putString("channel", channel);
        bundle.putString("nickname", nickname);
        bundle.putString("sensors_data", sensorsData);
        // Uses the application context, so a payment can be reported with no screen at hand.
        AnalyticsManager.getInstance().onEvent(ApplicationInit.appContext, "payment", bundle);
    }
}
