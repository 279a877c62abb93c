package com.tormelin.netprotocol.data;

/** An activity of the activity centre. */
public class ActivityCenterSummaryVo {
    public String title;
    public String img;
    public String desc;
    /** The action run on a tap. */
    public String herf;
    /** Seconds until the activity ends; 0 for no countdown. */
    public long countDown;
    public String sensorsData;
}
