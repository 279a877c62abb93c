package com.tormelin.viewmodel;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.tormelin.ApplicationInit;

/** The device's battery as the reader shows it: its level and whether it is charging. */
public final class BatteryActiveHelper {
    private BatteryActiveHelper() {
    }

    public static final class BatteryActiveData {
        /** Percent 0–100, or -1 when unknown. */
        public int level = -1;
        public boolean charging;
    }

    /** The system's last battery report (its sticky ACTION_BATTERY_CHANGED), or null when there is none. */
    public static BatteryActiveData loadBatteryActiveData() {
        Intent status = ApplicationInit.appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (status == null) {
            return null;
        }
        BatteryActiveData data = new BatteryActiveData();
        int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        data.level = level < 0 || scale <= 0 ? -1 : level * 100 / scale;
        int plugged = status.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        data.charging = plugged == BatteryManager.BATTERY_STATUS_CHARGING || plugged == BatteryManager.BATTERY_STATUS_FULL;
        return data;
    }

    /** A battery of unknown level, not charging. */
    public static BatteryActiveData createBatteryActiveData() {
        return new BatteryActiveData();
    }
}
