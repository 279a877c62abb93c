package com.tormelin.bookread.text.readfile.actrecharge.bean;

import android.os.SystemClock;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.data.ChargeItem_3707;

import java.util.ArrayList;
import java.util.List;

/** An activity zone as shown: title, bundles, and when it ends (elapsed-realtime ms). */
public class ActRechargeInfo {
    public final String title;
    public final List<ChargeItem_3707> items = new ArrayList<>();
    public final long endElapsed;

    public ActRechargeInfo(ProtocolData.ActZoneInfo zone) {
        title = zone == null ? null : zone.title;
        if (zone != null && zone.items != null) {
            items.addAll(zone.items);
        }
        endElapsed = zone == null || zone.leftTime <= 0 ? 0 : SystemClock.elapsedRealtime() + zone.leftTime * 1000L;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Lines of the pay panel the zone takes (two bundles a line): none when empty, one when only
     * one line is allowed, else up to two.
     */
    public int countLines(boolean onlyOneLine) {
        if (isEmpty()) {
            return 0;
        }
        return onlyOneLine ? 1 : Math.min(2, (items.size() + 1) / 2);
    }
}
