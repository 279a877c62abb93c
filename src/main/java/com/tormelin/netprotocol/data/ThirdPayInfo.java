package com.tormelin.netprotocol.data;

import java.io.Serializable;

/**
 * A way to pay offered by the server: its pay channel code (PayChannelFactory), name and icon,
 * the channel's report name, and the minimum-spend tip shown while it is selected.
 */
public class ThirdPayInfo implements Serializable {
    public int code;
    public String title;
    public String icon;
    public String payment_Channel;
    public String minLimitTip;
    public String sensorsData;

    @Override
    public boolean equals(Object o) {
        return o instanceof ThirdPayInfo && ((ThirdPayInfo) o).code == code;
    }

    @Override
    public int hashCode() {
        return code;
    }
}
