package com.tormelin.advertise;

import android.app.Activity;
import android.os.Bundle;

import com.tormelin.analytics.AnalyticsManager;

/**
 * The listener a rendered native ad reports to: each of its events (exposure, click, revenue,
 * close) goes to analytics under the event name given, with the ad slot and unit.
 */
public class ChangduNormalAdvertiseAdapter implements NormalAdvertiseListener<Object> {
    private final Activity activity;
    private final int adPositionId;
    private final String eventName;

    public ChangduNormalAdvertiseAdapter(Activity activity, int adPositionId, String eventName) {
        this.activity = activity;
        this.adPositionId = adPositionId;
        this.eventName = eventName;
    }

    private void report(String action, AdvertiseInfo info) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putInt("ad_position_id", adPositionId);
        if (info != null) {
            bundle.putString("ad_unit_id", info.adUnitId);
        }
        AnalyticsManager.getInstance().onEvent(activity, eventName, bundle);
    }

    @Override
    public void onAdLoad(Object result) {
    }

    @Override
    public void onAdError(AdError error) {
    }

    @Override
    public void onAdExposure(AdvertiseInfo info) {
        report("exposure", info);
    }

    @Override
    public void onADClicked(AdvertiseInfo info) {
        report("click", info);
    }

    @Override
    public void onPayEvent(AdvertiseInfo info) {
        report("paid", info);
    }

    @Override
    public void onAdClose(AdvertiseInfo info) {
        report("close", info);
    }
}
