package com.tormelin.netprotocol.data;

/**
 * The watch-ad strip of a store block: whether ad-free reads are left, the tip shown above the
 * strip, and the rewarded ad unit to watch for more.
 */
public class AdFreeListHeaderVo {
    public boolean hasAdFreeNum;
    public String adFreeTip;
    public String adUnitId;
}
