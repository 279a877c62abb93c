package com.tormelin.netprotocol.data;

/** A floating task (left/bottom, or the right one waiting to be claimed). */
public class SuspensionTaskVo {
    public int taskId;
    public int taskType;
    public Long gameId;
    /** 0 to do, 1 claimable, 2 done. */
    public int taskStatus;
    public String text;
    public String icon;
    public String btnText;
    public String btnNdaction;
    /** Seconds until it can be done again, and that moment (ms since the epoch). */
    public int countDown;
    public long countEndTime;
    /** Seconds before a closed bottom float may show again. */
    public Integer showInterval;
    public String sensorsData;
}
