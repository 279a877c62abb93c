package com.tormelin.netprotocol.data;

import java.io.Serializable;

/** A free-card offer of the pay panel: its texts, the pay link (href) of its button and tracking data. */
public class CardFreeBearLimit implements Serializable {
    public String tip;
    public String timesTitle;
    public String subTitle;
    public String btnTitle;
    /** btnTitle is a price to be shown in the local currency. */
    public boolean btnTitleIsPrice;
    public String href;
    public String sensorsData;
}
