package com.tormelin.recharge;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormelin.analytics.AnalyticsManager;
import com.tormelin.netprotocol.data.ActiveData;

/**
 * How an offer is exposed: where the recharge dialog was opened (position) and the server's
 * exposure data to report with it; for an item, whether it shows a limited-time offer.
 */
public class ExposureTypeHelper {
    /** The position of the dialog offered on returning to the app. */
    public static final String RECOMMEND_RETURN = "returnRecommend";

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_ACTIVE = 1;
    public static final int TYPE_LIMIT_POP = 2;
    public static final int TYPE_RECOMMEND = 3;

    private final Activity activity;
    private final String position;
    private String trackInfo;

    public ExposureTypeHelper(Activity activity, String position) {
        this.activity = activity;
        this.position = position;
    }

    public void setTrackInfo(String trackInfo) {
        this.trackInfo = trackInfo;
    }

    /** The dialog's exposure type: recommended on return, or a normal recharge offer. */
    public int getExposureType() {
        return RECOMMEND_RETURN.equals(position) ? TYPE_RECOMMEND : TYPE_NORMAL;
    }

    /** Reports the item exposed, once (until its exposure is cleared); false when it was not reported. */
    public boolean report(ActiveData.IActive item) {
        if (item == null || !item.needExpose() || activity == null) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString("position", position);
        bundle.putString("exposure_data", TextUtils.isEmpty(item.getExposureData()) ? trackInfo : item.getExposureData());
        bundle.putInt("exposure_type", item.getExposureType());
        AnalyticsManager.getInstance().onEvent(activity, "recharge_offer_exposure", bundle);
        return true;
    }

    /** An item's exposure type: a limited-time popup, a running activity, or neither. */
    public static int getExposureType(ActiveData.IActive item) {
        if (item.getLimitPop() != null) {
            return TYPE_LIMIT_POP;
        }
        return ActiveDataHelper.isRunning(item.getActiveData()) ? TYPE_ACTIVE : TYPE_NORMAL;
    }
}
