package com.tormelin.netprotocol.data;

import java.io.Serializable;

/**
 * A limited-time activity on a store item: seconds left when the server answered (and the
 * client's end time computed from it), the activity's cost key, its tip and any straight-down
 * price cut.
 */
public class ActiveData implements Serializable {
    public int actLeftTime;
    /** Client side: when the activity ends (ms), from actLeftTime and the answer's time. */
    public long localActEndTime;
    public String costKey;
    public String tipStr;
    public boolean tipNewStyle;
    public StraightDownDto straightDown;

    /** An item that can carry an activity and be reported as exposed. */
    public interface IActive {
        ActiveData getActiveData();

        int getActLeftTime();

        String getExposeKey();

        String getExposureData();

        int getExposureType();

        boolean needExpose();

        void clearExposureData();

        int getLimitTimeType();

        LimitTimePopVo getLimitPop();

        void clearLimitPop();

        int getChargeType();

        IActive2 getActiveData2();
    }

    /** The activity's price cut and tip as an item shows them. */
    public interface IActive2 {
        StraightDownDto getStraightDown();

        String getTipStr();

        boolean isTipNewStyle();
    }

    /** What the top of a price group shows: corner mark, percent, struck original price. */
    public interface TopGroupData {
        String getCorner();

        String getPercent();

        boolean hasOriginPrice();

        boolean needReportToServer();
    }
}
